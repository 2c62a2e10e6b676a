/*
 * Holds live room status codes and an app id picked per environment. APP_ID is fixed when the
 * class loads, so properties must be initialised first or class initialisation throws.
 */
package com.welveza.bff.utils;

public class LiveTRTCContracts {

    public static final String LIVE_STATUS_IDLE = "IDLE";//等待开始
    public static final String LIVE_STATUS_START = "START";//直播中
    public static final String LIVE_STATUS_STOP = "STOP";//直播停止
    public static final String LIVE_STATUS_FINISH = "FINISH";//直播已完成
    public static final String LIVE_STATUS_EXPIRE = "EXPIRE";//已过期
    public static final String LIVE_STATUS_CANCEL = "CANCEL";//已取消

    //腾讯云应用 ID，按运行环境区分
    public static final String APP_ID = BFFPropertyUtil.getInstance().isProdEnvironment() ? "PROD_TRTC_APP_ID" : "TEST_TRTC_APP_ID";

}
