/*
 * Gate for debug output: isLog starts false, and once it is set, every message goes to Log.e.
 */
package com.obleren.mqtt;

import android.util.Log;

public class MqttLog {
    private static boolean isLog;

    public static void setIsLog(boolean isLog) {
        MqttLog.isLog = isLog;
    }

    public static void e(String TAG, String msg) {
        if (isLog){
            Log.e(TAG, msg);
        }
    }
}
