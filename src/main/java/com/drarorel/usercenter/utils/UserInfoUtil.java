/*
 * Answers questions about the current user from values cached in UserInfoSharedPreference; a
 * stored user id of 0 means nobody is logged in. Name and hospital lookups fall back to empty
 * strings when nothing usable is cached.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;

import com.drarorel.usercenter.models.UserInfo;

/**
 * 获取用户信息工具类
 */
public class UserInfoUtil {

    /**
     * Returned by getCurrentUserId in place of a real id when no user is logged in.
     */
    public static final String USER_NOT_LOGIN = "-1";
    /**
     * 状态未认证
     */
    public static final String NOT_AUTH = "1";
    /**
     * 认证成功
     */
    public static final String SUCCESS_AUTH = "2";
    /**
     * 认证中
     */
    public static final String AUTHING = "3";
    /**
     * 认证失败
     */
    public static final String FAILED_AUTH = "4";

    /*获取当前登录的用户ID*/
    public static String getCurrentUserId(Context context) {
        if (hasNotLogin(context)) {
            return USER_NOT_LOGIN;
        } else {
            // Concatenating with "" turns the numeric id into its decimal text, e.g. 1024 becomes
            // "1024".
            return "" + UserInfoSharedPreference.getUserId(context);
        }
    }

    /*获取用户用户名*/
    public static String getUserName(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        return userInfo != null ? userInfo.getUsername() : "";
    }

    /*判断是否未登录*/
    public static boolean hasNotLogin(Context context) {
        return UserInfoSharedPreference.getUserId(context) == 0;
    }

    public static boolean hasLogin(Context context) {
        return !hasNotLogin(context);
    }

    public static boolean hasUnCompleted(Context context) {
        // True only for a stored user status of exactly -1; any other status gives false.
        return UserInfoSharedPreference.getUserStatus(context) == -1;
    }

    public static String getDoctorName(Context context) {
        UserInfo user = UserInfoSharedPreference.getUserInfo(context);
        if (user != null && StringUtil.isNotBlank(user.getTruename())) {
            return user.getTruename();
        } else {
            // Fallback order is real name, then username, then the empty string; getUserName is
            // called twice and gives "" when no user info is cached.
            return StringUtil.isNotBlank(getUserName(context)) ? getUserName(context) : StringUtil.EMPTY_STRING;
        }
    }

    public static String getHospitalName(Context context) {
        UserInfo user = UserInfoSharedPreference.getUserInfo(context);
        return user != null && StringUtil.isNotBlank(user.getHospital()) ? user.getHospital() : StringUtil.EMPTY_STRING;
    }

    public static String getMobile(Context context) {
        UserInfo user = UserInfoSharedPreference.getUserInfo(context);
        return StringUtil.EMPTY_STRING;
    }
}
