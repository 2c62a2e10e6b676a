/*
 * Holds one static flag that is false until setStartNewActivity changes it, shared by all callers
 * in the process.
 */
package com.welveza.utils;

public class SecurityUtil {
    private static boolean startNewActivity;

    public static boolean isStartNewActivity() {
        return startNewActivity;
    }

    public static void setStartNewActivity(boolean startNewActivity) {
        SecurityUtil.startNewActivity = startNewActivity;
    }
}
