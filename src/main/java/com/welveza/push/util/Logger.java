/*
 * Sends push log text to logcat under the manager's tag and also to an in-app broadcast that
 * carries the text in the "message" extra. logE writes to logcat only.
 */
package com.welveza.push.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welveza.push.XSLPushManager;

public class Logger {
    public static void logMessage(Context ctx, String message) {
        // A null context skips the logcat line as well as the broadcast.
        if (ctx == null) {
            return;
        }
        Log.d(XSLPushManager.TAG, message);
        ctx.sendBroadcast(new Intent("com.welveza.push.action.NEW_PUSH_MESSAGE").setPackage(ctx.getApplicationInfo().packageName).putExtra("message", message));
    }

    public static void logE(String message) {
        Log.e(XSLPushManager.TAG, message);
    }
}
