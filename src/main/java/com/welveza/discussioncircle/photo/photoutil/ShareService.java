/*
 * Abstract base offering null checks for a Context and SharedPreferences; each check only logs an
 * error, so callers continue with the null value.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 和存储相关的业务处理的顶级抽象.
 */
public abstract class ShareService {
	private static final String TAG = "ShareService";

	protected void CheckContext(Context mContext) {
		if (mContext == null) {
			Log.e(TAG, "上下文不能为空");
		}
	}

	protected void CheckSharePreferrence(SharedPreferences sharedPreferences) {
		if (sharedPreferences == null) {
			Log.e(TAG, "sharedPreferences 不能为空");
		}
	}
}
