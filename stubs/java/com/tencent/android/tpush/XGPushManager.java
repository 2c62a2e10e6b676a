/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    /** No push server here: the registration never completes, so no token is reported. */
    public static void registerPush(Context context) {
    }

    public static void unregisterPush(Context context) {
    }

    /** No notification of this SDK was clicked, so there is no clicked result. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    /** The custom content is the "custom_content" extra of a notification intent, if any. */
    public static String getCustomContentFromIntent(Context context, Intent intent) {
        return intent == null ? null : intent.getStringExtra("custom_content");
    }
}
