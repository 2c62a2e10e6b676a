/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableOtherPush(Context context, boolean enable) {
    }

    /** No registration ever completes here, so there is no token. */
    public static String getToken(Context context) {
        return null;
    }
}
