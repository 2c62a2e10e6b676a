/*
 * Shared intent action string and activity result codes.
 */
package com.jalravex.ads.omoshiroilib.constant;

public class Constant {
    public final static String INTENT_NEW_VIDEO = "com.obleren.ps.new_video";
    /**
     * Same value as Android's Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    public static final int REQUESTCODE_PREVIEW = 1101;

}
