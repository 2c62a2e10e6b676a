/*
 * Stores one boolean, whether the guide should be shown, in a private preference file that the
 * getter and setter share.
 */
package io.pelvano.gopro;

import android.content.Context;
import android.content.SharedPreferences;

public class CourseRecordSharedPreference {


    private final static String COURSE_RECORD = "course_recorder";
    private final static String IS_SHOW_GUIDE = "isShowGuide";

    /**
     * 是否展示引导页
     */
    public static boolean isShowGuide(Context context) {
        // Defaults to true, so the guide shows until setIsShowGuide stores false.
        return context.getSharedPreferences(COURSE_RECORD, Context.MODE_PRIVATE).getBoolean(IS_SHOW_GUIDE, true);
    }

    /**
     * 设置是否展示引导页
     */
    public static void setIsShowGuide(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COURSE_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SHOW_GUIDE, isShow);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
