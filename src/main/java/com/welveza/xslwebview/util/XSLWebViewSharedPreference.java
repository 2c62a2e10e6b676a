/*
 * Saves and reads string values in one private preferences file named "xslwebview", opened afresh
 * on each call; KEY_USER_ID and KEY_USER_TOKEN are keys callers can pass.
 */
package com.welveza.xslwebview.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XSLWebViewSharedPreference {

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_TOKEN = "user_token";

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getStringValue sees the new value immediately.
        editor.apply();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // An absent key returns "" rather than null.
        return sharedPreferences.getString(key, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("xslwebview", Context.MODE_PRIVATE);
    }
}
