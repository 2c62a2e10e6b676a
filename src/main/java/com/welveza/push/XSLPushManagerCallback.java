/*
 * Receives push lifecycle events: register and unregister results with numeric codes, notification
 * arrival and clicks, pass-through messages, and a query on whether to request notification
 * permission.
 */
package com.welveza.push;

import android.content.Context;

import com.welveza.push.model.PushMessage;

public interface XSLPushManagerCallback {

    void onRegisterResult(Context context, String channel, long code, String msg);

    void onUnRegisterResult(Context context, long code);

    void onNotificationMessageArrived(Context context, PushMessage message);

    void onReceivePassThroughMessage(Context context, PushMessage message);

    void onNotificationMessageClicked(Context context, PushMessage message);

    boolean onNeedRequestNotificationPermission(Context context);
}
