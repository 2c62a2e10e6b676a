/* STAND-IN for the Baidu push SDK (com.baidu.android.pushservice, not served by a registry): only the member this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** No push server here: the work never starts, so no binding is reported. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
