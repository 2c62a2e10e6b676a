package com.AlvaTor.exception;

import android.content.Context;
import android.util.Log;

/**
 * Log output tagged with the calling context's class name.
 */
public class LogUtil {

	private static String tag(Context context) {
		return context == null ? "AlvaTor" : context.getClass().getSimpleName();
	}

	public static void e(Context context, String msg) {
		Log.e(tag(context), msg);
	}

	public static void i(Context context, String msg) {
		Log.i(tag(context), msg);
	}
}
