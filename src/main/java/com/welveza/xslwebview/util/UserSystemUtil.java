/*
 * Static pass-throughs to the user-center UserSystem class for login state, token, user id, name
 * and the login and registration screens, plus role codes and authentication status strings.
 */
package com.welveza.xslwebview.util;

import android.app.Activity;
import android.content.Context;

import com.drarorel.usercenter.UserSystem;

public class UserSystemUtil {

    public static final int ROLE_OF_STUDENT = 100;
    public static final int ROLE_OF_DOCTOR = 200;

    // 认证状态
    public static final String AUTH_STATUS_VALID = "VALID";
    public static final String AUTH_STATUS_PENDING = "PENDING";
    public static final String AUTH_STATUS_INVALID = "INVALID";
    public static final String AUTH_STATUS_REDO = "REDO";

    /**
     * 判断当前是否有用户登录
     */
    public static boolean hasUserLogin(Context context) {
        return UserSystem.hasUserLogin(context);
    }

    /**
     * 获取用户Token
     */
    public static String getUserToken(Context context) {
        return UserSystem.getUserToken(context);
    }

    /**
     * 跳转到第一个注册页面
     */
    public static void goToRegisterActivity(Activity activity) {
        UserSystem.goToRegisterActivity(activity);
    }

    /**
     * 跳转到第二个注册页面
     */
    public static void goToRegisterSecondActivity(Activity activity) {
        UserSystem.goToRegisterSecondActivity(activity);
    }

    /**
     * 跳转到登录页面
     */
    public static void goToLoginActivity(Activity activity) {
        UserSystem.goToLoginActivity(activity);
    }

    /**
     * 获取当前用户ID
     */
    public static String getCurrentUserId(Context context) {
        // The id from UserSystem is turned into text with String.valueOf, so callers get a String
        // whatever numeric type the id has.
        return String.valueOf(UserSystem.getUserId(context));
    }

    /**
     * 获取用户名字
     */
    public static String getFullName(Context context) {
        return UserSystem.getFullName(context);
    }
}
