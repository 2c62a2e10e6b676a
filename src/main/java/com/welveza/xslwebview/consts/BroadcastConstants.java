/*
 * Shared string keys for intent extras, broadcast action names and action values, plus extra keys
 * for a callback ID and an engine. A sender and a receiver only match when both use the same
 * string, so changing a value here breaks every peer that still uses the old text.
 */
package com.welveza.xslwebview.consts;

public class BroadcastConstants {
    public static final String INTENT_EXTRA_KEY_ACTION = "action";
    public static final String INTENT_EXTRA_KEY_PROGRESS = "progress";
    public static final String INTENT_EXTRA_KEY_TITLE = "update_title";
    public static final String INTENT_EXTRA_KEY_URL = "origin_url";
    public static final String INTENT_EXTRA_KEY_TITLE_BAR_HIDDEN = "title_visible";
    public static final String INTENT_NEW_VIDEO = "com.obleren.ps.new_video";
    public static final String BROADCAST_VIDEO_JOBSCHEDULE = "com.welveza.webview.newVideoInAndroidN";

    /**
     * Plain action values, unlike the dotted broadcast action names. They are compared as exact
     * strings.
     */
    public static final String ACTION_START_LOAD = "start_load";
    public static final String ACTION_UPDATE_PROGRESS = "update_progress";
    public static final String ACTION_UPDATE_TITLE_BAR = "update_title_bar";
    public static final String ACTION_UPDATE_TITLE = "update_title";
    public static final String ACTION_SHOW_ERROR = "show_error";
    public static final String XSL_WEB_VIEW_TITLE_BAR_UPDATE_ACTION = "com.welveza.webview.TitleBar.update";

    /**
     * Fragment-level counterparts of the load and error action values above.
     */
    public static final String ACTION_START_LOAD_FRAGMENT = "start_load_fragment";
    public static final String ACTION_FINISH_LOAD_FRAGMENT = "finish_load_fragment";
    public static final String ACTION_SHOW_ERROR_FRAGMENT = "show_error_fragment";

    public static final String IMAGE_SELECTED_ACTION = "com.selector.image.selected";

    public static final String EXTRA_CALLBACK_ID = "callbackid";
    public static final String EXTRA_ENGINE ="engine";
}
