/*
 * Forwards login and user-id queries to UserSystem, converting the id to a String with
 * String.valueOf.
 */
package com.welveza.xslimagelib.util;

import android.content.Context;

import com.drarorel.usercenter.UserSystem;

public class UserSystemUtil {
    public static boolean hasUserLogin(Context context) {
        return UserSystem.hasUserLogin(context);
    }

    public static String getCurrentUserId(Context context) {
        return String.valueOf(UserSystem.getUserId(context));
    }

}
