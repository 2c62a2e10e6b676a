/*
 * Reacts to a login broadcast by saving a preference string that marks the OCR feature as switched
 * on, ignoring the intent's contents.
 */
package com.drarorel.dossier.medicalrecord.usercenter.data;

import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.usercenter.utils.LoginBroadcastReceiver;

/**
 * 用户登录广播，收到登陆广播后，设置OCR功能开启
 * */
public class EpLoginBroadcastReceiver extends LoginBroadcastReceiver
{
	private static final long serialVersionUID = -4611378264572336170L;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		MySharedPreferences.setOcr(context, "OCR已开启" );
	}

}
