/*
 * On every broadcast it receives, first reports the broadcast to the Sensors Analytics push
 * auto-tracking helper, then calls the push manager's bindToWelveza.
 */
package com.welveza.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.push.XSLPushManager;

public class XSLPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        XSLPushManager.getInstance().bindToWelveza();
    }
}
