/*
 * Logs a throwable with its full stack trace and forwards it to Bugly's CrashReport, except for
 * the network connectivity exceptions that are listed.
 */
package com.welveza.utils;

import android.util.Log;

import com.drarorel.dossier.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ExceptionUtil {
    private static final String TAG = "ExceptionUtil";

    public static void reportException(Throwable exception) {
        printException(exception);
        // SocketTimeoutException extends InterruptedIOException rather than SocketException, so it
        // needs its own test. ConnectException and other SocketException subclasses are covered by
        // the SocketException test.
        if (!(exception instanceof SocketTimeoutException) &&
                !(exception instanceof SocketException) &&
                !(exception instanceof UnknownHostException) &&
                !(exception instanceof UnknownServiceException)) {

            CrashReport.postCatchedException(exception, new Thread());
        }
    }

    public static void printException(Throwable throwable) {
       LogUtil.e(TAG,Log.getStackTraceString(throwable));
    }

}
