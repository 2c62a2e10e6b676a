package com.talralin.rm.tools;

import android.util.Log;

/**
 * @Description: 调试类
 */
public class LogPrinter {

    public static boolean isDebug = false;
    private static final String DEBUG_TAG = "Debug Message - > > ";

    /*
     * fn:debugInfo
     * param: message
     * return : void
     * desc:可选择日志信息，及时关闭
     */

    public static void debugInfo(String tag, String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }

    public static void debugInfo(String message) {
        if (isDebug) {
            Log.i(DEBUG_TAG, message);
        }
    }

    /*
     * fn:debugError
     * param: message
     * return : void
     * desc:可选择日志错误信息，及时关闭
     */
    public static void debugError(String message) {
        if (isDebug) {
            Log.e(DEBUG_TAG, message);
        }
    }

    /*
     * fn:debugError
     * param: tag, message
     * return : void
     * desc:可选择日志错误信息，及时关闭，动态关联错误提示
     */
    public static void debugError(String tag, String message) {
        if (isDebug) {
            Log.e(tag, message);
        }
    }
}
