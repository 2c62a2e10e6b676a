/* STAND-IN for Huawei HMS push (com.huawei.hms, not served by a registry): only the members this app calls. No HMS core is reached, so there is never a token. */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The app's receiver of the push service's token and events: the service calls these callbacks. */
public abstract class PushReceiver extends BroadcastReceiver {

    /** What happened to a notification. */
    public enum Event {
        NOTIFICATION_OPENED
    }

    /** No HMS core runs here, so no broadcast of it is ever delivered. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
