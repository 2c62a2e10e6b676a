/*
 * Returns true off the main thread by comparing this thread's Looper, which is null if it has
 * none, with the main Looper.
 */
package com.welveza.utils;

import android.os.Looper;

public class ThreadUtil {

    public static boolean isWorkThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
