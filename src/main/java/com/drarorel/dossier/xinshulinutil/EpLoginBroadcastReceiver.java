/*
 * Receiver handed to the login dialogs. When it fires, it stores the fixed OCR-enabled text
 * through MySharedPreferences, ignoring the intent's contents and not calling the superclass
 * onReceive.
 */
package com.drarorel.dossier.xinshulinutil;

import android.content.Context;
import android.content.Intent;

import com.drarorel.usercenter.utils.LoginBroadcastReceiver;
import com.drarorel.dossier.db.MySharedPreferences;

/**
 * 用户登录成功后更新本地保存的OCR标志
 */
public class EpLoginBroadcastReceiver  extends LoginBroadcastReceiver
{
	private static final long serialVersionUID = -4611378264572336170L;

	@Override
	public void onReceive(Context context, Intent intent)
	{		
		MySharedPreferences.setOcr(context, "OCR已开启");//在登录成功后区将OCR标志位设置为开启
	}
}
