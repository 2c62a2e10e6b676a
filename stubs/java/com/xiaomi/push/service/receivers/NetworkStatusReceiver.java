/* STAND-IN for the Xiaomi push SDK (com.xiaomi.mipush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The SDK's own receiver component (the app only switches it off); it handles nothing here. */
public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
