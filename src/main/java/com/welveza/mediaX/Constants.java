/*
 * Holds shared strings: storage path names, intent extra keys for callbacks, broadcast actions for
 * new videos and web view title-bar updates, action values describing web view load state, media
 * selection action names and a request code for the preview screen.
 */
package com.welveza.mediaX;

public class Constants {

    /**
     * 存储路径相关常量
     */
    public static final String APP_NAME = "xsl";
    /**
     * Built from APP_NAME, so its value is "/xsl", and changing APP_NAME changes this path too.
     */
    public static final String DEFAULT_PATH = "/" + APP_NAME;
    public static final String DEFAULT_NOMEDIA_PATH = "/welveza";

    /**
     * 回调相关
     */
    public static final String EXTRA_CALLBACK_ID = "callbackid";
    /**
     * Differs from EXTRA_CALLBACK_ID only in letter case, so the two name separate extras and must
     * not be swapped.
     */
    public static final String EXTRA_KEY_CALLBACK_ID = "callbackId";
    public static final String EXTRA_MEDIA_PATHS = "path";
    public static final String EXTRA_RESULT_TYPE = "type";
    public static final String EXTRA_ENGINE = "engine";



    /**
     * 录像 Receiver 的 Intent
     */
    public static final String INTENT_NEW_VIDEO = "com.obleren.ps.new_video";

    /**
     * Android N 上新录像的广播
     */
    public static final String BROADCAST_VIDEO_JOBSCHEDULE = "com.welveza.webview.newVideoInAndroidN";


    /**
     * 更新 webview 广播
     */
    public static final String XSL_WEB_VIEW_TITLE_BAR_UPDATE_ACTION = "com.welveza.webview.TitleBar.update";

    /**
     * 更新 webview 状态的 action
     */
    public static final String ACTION_START_LOAD = "start_load";
    public static final String ACTION_UPDATE_PROGRESS = "update_progress";
    public static final String ACTION_UPDATE_TITLE = "update_title";
    public static final String ACTION_UPDATE_TITLE_BAR = "update_title_bar";
    public static final String ACTION_SHOW_ERROR = "show_error";

    /**
     * 相关返回的 intent 的 key
     */
    public static final String INTENT_EXTRA_KEY_URL = "origin_url";
    /**
     * Has the same value as ACTION_UPDATE_TITLE. One is read as an extra key and the other as an
     * action value.
     */
    public static final String INTENT_EXTRA_KEY_TITLE = "update_title";
    public static final String INTENT_EXTRA_KEY_TITLE_BAR_HIDDEN = "title_visible";
    public static final String INTENT_EXTRA_KEY_ACTION = "action";
    public static final String INTENT_EXTRA_KEY_PROGRESS = "progress";

    /**
     * 媒体选择与修改的 action
     */
    public static final String IMAGE_SELECTED_ACTION = "com.selector.image.selected";
    public static final String XSL_MEDIA_SELECTED_ACTION = "com.media.selected";
    public static final String XSL_IMAGE_MODIFIED_ACTION = "com.image.modified";

    /**
     * 跳转预览页面
     */
    public static final int REQUEST_PREVIEW = 100;

}
