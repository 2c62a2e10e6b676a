/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's own service component (the app only switches it off); it does nothing here. */
public class XGVipPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
