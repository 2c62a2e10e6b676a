/*
 * Receiver for the login action that LoginActivity broadcasts after a successful login; it only
 * logs. It is Serializable so it can be passed as an intent extra.
 */
package com.TeldeRex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public class LoginBroadcastReceiver extends BroadcastReceiver implements Serializable {

    private static final long serialVersionUID = 5055771307949347579L;
    public static final String LoginBroadCast_Action = "com.Aprocotforest.medclips.LoginAction";

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        Log.w("LoginBroadcastReceiver", "run");
    }
}
