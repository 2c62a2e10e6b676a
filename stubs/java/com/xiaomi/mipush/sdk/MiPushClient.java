/* STAND-IN for the Xiaomi push SDK (com.xiaomi.mipush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** No push server here: the registration never completes, so no token is reported. */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
