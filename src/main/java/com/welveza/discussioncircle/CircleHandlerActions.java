/*
 * Holds integer action codes for the discussion circle, numbered 1 to 26 with no gaps or
 * duplicates, each labelled by its own comment, plus two static timestamp fields.
 */
package com.welveza.discussioncircle;

public class CircleHandlerActions {
    public static final int SHOW_AUDIO_COMMENT_LAYOUT = 1; // 显示语音评论布局
    public static final int HIDE_AUDIO_COMMENT_LAYOUT = 2; // 隐藏语音评论布局
    public static final int GO_TO_PROFILE_PAGE = 3; // 去个人详情页
    public static final int SELECT_MEDICAL_RECORD = 4; // 选择病历好友
    public static final int PLAY_AUDIO_SIGNAL = 5; // 播放音频信号
    public static final int PREVIEW_MEDICAL_RECORD_IN_HTML = 6; // 预览医案
    public static final int ON_SEND_AUDIO_FINISH = 7; // 发送语音评论结束
    public static final int PLAY_AUDIO = 8; // 播放音频
    public static final int PREVIEW_FULL_IMAGE = 9; // 预览图片
    public static final int TO_CHOOSE_PIC = 10;// 跳转到选择图片对话框
    public static final int TO_PREVIEW_PIC = 11;// 预览图片
    public static final int ON_SEND_IMAGE_SUCCESS = 12;// 发送图片结束

    public static final int STOP_PLAY_AUDIO = 13; // 停止播放音频

    public static final int SHOW_NAVIGATION_NOTIFY = 14; // 导航通知（开启汇通功能）
    public static final int SHOW_NAVIGATION_NOTIFY_MESSAGE = 15; // 导航通知（只显示文案不进行跳转 聊复诊汇通规则）
    public static final int ACTION_TAKE_PICTURE = 16;//拍照
    public static final int ACTION_SELECT_IMAGE_FROM_ALBUM = 17;//从相册选则
    public static final int SHARE = 18;//分享
    public static final int PUSH_CONTROLLER = 19;//arr-》pop to arr
    public static final int SHOW_AUDIO_LAYOUT_UPLOAD_FILE = 20;// 展示语音布局上传文件

    public static final int HIDE_TAB_BAR = 21;    // 隐藏底部 导航栏
    public static final int SHOW_TAB_BAR = 22;    // 显示底部 导航栏
    public static final int SHOW_TAB_RED_DOT = 23;  // 显示底部导航栏红点
    public static final int HIDE_TAB_RED_DOT = 24;  // 隐藏底部导航栏红点
    public static final int EDIT_IMAGE = 25;//编辑图片
    public static final int OPEN_CIRCLE_CONTROLLER = 26;//圈子问题详情页
    /**
     * These two are mutable statics with no initializer, so both read 0 until some code assigns
     * them, and any value set is shared by every user of the class in the process.
     */
    public static long CIRCLE_START_TIMESTAMP, CIRCLE_SHOW_TIMESTAMP;
}
