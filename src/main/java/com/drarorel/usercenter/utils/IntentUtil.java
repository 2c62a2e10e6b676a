/*
 * Starts each user-center screen with an explicit Intent naming its activity class. Only the
 * identity-auth and login screens receive extras; the others start with their class alone.
 */
package com.drarorel.usercenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarorel.usercenter.activities.IdentityAuthActivity;
import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.activities.RegisterFirstActivity;
import com.drarorel.usercenter.activities.RegisterSecondActivity;
import com.drarorel.usercenter.activities.UpdatePasswordActivity;
import com.drarorel.usercenter.activities.UserInfoManagerActivity;
import com.drarorel.usercenter.activities.UserVerifyActivity;

/**
 * 设置跳转
 */
public class IntentUtil {

    /**
     * @param context
     * @param auth      认证状态
     * @param reviewMsg 失败原因
     */
    public static void intentToIdentityAuthActivity(Context context, String auth,
            String reviewMsg) {
        // Works from any Context. Status and reason are String extras under the keys "status" and
        // "reason" and may be null; the started screen can only find them under these exact key
        // names.
        Intent intent = new Intent(context, IdentityAuthActivity.class);
        intent.putExtra("status", auth);
        intent.putExtra("reason", reviewMsg);
        context.startActivity(intent);
    }

    public static void intentToLoginActivity(Activity activity,
            LoginBroadcastReceiver receiver) {
        Intent intent = new Intent();
        // The receiver travels inside the Intent as an extra, so its type must match a putExtra
        // overload such as Parcelable or Serializable; the key keeps its spelling
        // "loginBroadCaseReceiver".
        intent.putExtra("loginBroadCaseReceiver", receiver);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This and the following helpers take an Activity and carry no extras; the new screen learns
     * nothing from the caller but its own class.
     */
    public static void intentToUserInfoManagerActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserInfoManagerActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToRegisterActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterFirstActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToUserVerifyActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserVerifyActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToRegisterSecondActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterSecondActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToUpdatePasswordActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UpdatePasswordActivity.class);
        activity.startActivity(intent);
    }

}
