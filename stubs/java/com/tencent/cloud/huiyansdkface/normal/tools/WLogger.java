/*
 * Stand-in for the face-verification SDK's logger (vendor AAR, not served): hands on to android.util.Log.
 */
package com.tencent.cloud.huiyansdkface.normal.tools;

import android.util.Log;

public class WLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
