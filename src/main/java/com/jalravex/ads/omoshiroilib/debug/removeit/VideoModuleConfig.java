/*
 * Holds the video module's settings as static fields: feature flags, a duration limit, an output
 * string and a Context, plus fixed storage subpaths and display flags. Because every field is
 * static, all callers share one process-wide copy, and toString reports the output and the boolean
 * flags from any instance.
 */
package com.jalravex.ads.omoshiroilib.debug.removeit;

import android.content.Context;

public class VideoModuleConfig {

    //配置初始化
    public static boolean isConfig = false;

    public static Context context = null;


    public static boolean isFilter = false;
    public static boolean isFaceU = false;
    public static boolean isBackgroundFirst = false;
    public static boolean isVideoOnly = false;
    public static boolean isPictureOnly = false;
    /**
     * Stays 0 until something assigns it.
     */
    public static int durationLimit;
    public static String output;

    /**
     * Each path is a fragment that starts and ends with a slash.
     */
    public static final String OMOSHIROI_VIDEO_PATH = "/xsl/Videos/";
    public static final String OMOSHIROI_PHOTO_PATH = "/xsl/Photos/";
    public static final String OMOSHIROI_CACHE_PATH = "/xsl/cache/";

    public static final boolean FULL_SCREEN = true;
    public static final boolean PREVIEW_WHEN_SHOT = true;


    @Override
    public String toString() {
        return "VideoModuleConfig{" +
                "output=" + output +
                ",isFilter=" + isFilter +
                ",isFaceU=" + isFaceU +
                ",isConfig=" + isConfig +
                ",isBackgroundFirst=" + isBackgroundFirst +
                ",isVideoOnly=" + isVideoOnly +
                ",isPictureOnly=" + isPictureOnly +
                "}";
    }

}
