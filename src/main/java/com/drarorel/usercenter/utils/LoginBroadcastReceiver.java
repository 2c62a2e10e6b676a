/*
 * Serializable broadcast receiver whose onReceive ignores every intent; its public constant gives
 * callers one shared action string to register or broadcast with.
 */
package com.drarorel.usercenter.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class LoginBroadcastReceiver extends BroadcastReceiver implements Serializable
{
    private static final long serialVersionUID = 5055771307949347579L;
    public static final String LoginBroadCast_Action = "com.Aprocotforest.medclips.LoginAction";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 无需处理
    }

}
