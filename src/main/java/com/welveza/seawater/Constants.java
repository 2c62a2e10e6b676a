/*
 * Shared protocol constants for the local socket messaging: event names, a default reconnect
 * interval, and a local port that depends on the app name.
 */
package com.welveza.seawater;

import android.content.Context;

import com.obleren.base.utils.PackageUtil;

public class Constants {
    public static final int DEFAULT_RECONNECT_INTERVAL = 2000;

    public static final String EVENT_RECONNECT = "#reconnect";
    public static final String EVENT_PUBLISH = "#publish";
    public static final String EVENT_SUBSCRIBE = "#subscribe";
    public static final String EVENT_UNSUBSCRIBE = "#unsubscribe";
    public static final String EVENT_ACK_RECEIVE = "#ack_receive";

    private static final int SOCKET_PORT = 14281;

    /**
     * Base port is 14281, and three specific app names get offsets 1, 2 and 3. The second name
     * checked yields 14283, and any other name yields 14281.
     */
    public static int getSocketPort(Context context) {
        String name = PackageUtil.getAppName(context);
        if("medclips_plus".equals(name))
            return SOCKET_PORT+1;
        if("medchart".equals(name))
            return SOCKET_PORT+2;
        if("epocket".equals(name))
            return SOCKET_PORT+3;
        return SOCKET_PORT;
    }
}
