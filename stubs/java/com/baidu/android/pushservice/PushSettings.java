/* STAND-IN for the Baidu push SDK (com.baidu.android.pushservice, not served by a registry): only the member this app calls. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    /** No SDK runs here: there is no SDK log to turn on. */
    public static void enableDebugMode(Context context, boolean debug) {
    }
}
