/* STAND-IN for the Xiaomi push SDK (com.xiaomi.mipush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of the SDK's results and messages: the SDK calls these callbacks with what
 * arrived; a subclass overrides those it handles.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** No SDK process runs here, so no broadcast of it is ever delivered. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
