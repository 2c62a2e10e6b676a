package cn.gardario.asr.util;

import android.util.Log;

/**
 * Log output of the speech components under one tag.
 */
public class Logger2 {
	private static final String TAG = "USC";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
