/* STAND-IN for Huawei HMS push (com.huawei.hms, not served by a registry): only the members this app calls. No HMS core is reached, so there is never a token. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** The app's service that the push service hands a new token to. */
public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token, Bundle bundle) {
    }
}
