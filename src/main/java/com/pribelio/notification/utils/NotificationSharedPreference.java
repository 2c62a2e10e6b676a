/*
 * Persists notification prompt state in the private "notification" preferences file: the last time
 * the enable-notifications guide was shown, and per-user flags recording which notice-board items
 * have already been displayed.
 */
package com.pribelio.notification.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.UserSystem;

public class NotificationSharedPreference {
    private static final String NOTIFICATION = "notification";
    private static final String LAST_PUSH_GUIDE_TIME = "lastPushTime";

    private static final String NOTICE_BOARD = "noticeBoard_";

    public static long getLastPushGuideTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                NOTIFICATION, Context.MODE_PRIVATE);
        // Defaults to 0 when never written, which reads as the epoch, so the guide counts as not
        // shown recently.
        return sp.getLong(LAST_PUSH_GUIDE_TIME, 0L);
    }
    public static void setLastPushGuideTime(Context context, Long value) {
        SharedPreferences sp = context.getSharedPreferences(
                NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LAST_PUSH_GUIDE_TIME, value);
        editor.apply();
    }


    public static boolean getNoticeBoard(Context context, long id) {
        SharedPreferences sp = context.getSharedPreferences(
                NOTIFICATION, Context.MODE_PRIVATE);
        // The key combines the current user id and the item id, e.g. user 42 and item 7 give
        // noticeBoard_42_7, so each account tracks seen items separately; absent keys read as
        // unseen.
        return sp.getBoolean(NOTICE_BOARD + UserSystem.getUserId(context) + "_"+id, false);
    }

    public static void setNoticeBoard(Context context, long id, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NOTICE_BOARD + UserSystem.getUserId(context) + "_"+id, value);
        editor.apply();
    }

}
