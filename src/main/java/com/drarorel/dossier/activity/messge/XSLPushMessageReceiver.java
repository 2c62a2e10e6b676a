/*
 * Re-binds push on every broadcast it receives, tied to the user when someone is logged in and
 * anonymous otherwise.
 */
package com.drarorel.dossier.activity.messge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.push.XSLPushManager;

/**
 * 推送消息广播接受类
 */
public class XSLPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = UserSystemUtil.getCurrentUserId();
        // The user id is read before this check but is only passed on in the logged-in branch.
        if (!UserSystemUtil.hasUserLogin()) {
            XSLPushManager.getInstance(context).bindToWelveza();
        } else {
            XSLPushManager.getInstance(context).bindToWelveza(userId);
        }
    }
}
