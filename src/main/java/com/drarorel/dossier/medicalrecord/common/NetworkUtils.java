package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;

import com.obleren.base.utils.NetworkUtil;

/**
 * Network state checks of the records screens. The connection test is the one of
 * {@link com.welveza.Zeus.Utils.NetworkUtils}; the Wi-Fi test is the one of {@link NetworkUtil}.
 */
public class NetworkUtils extends com.welveza.Zeus.Utils.NetworkUtils {

    public static boolean noNetworkConnection(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isWifiNetwork(Context context) {
        return NetworkUtil.isWifi(context);
    }

    /** True on a mobile data connection (any cellular generation), where traffic is limited. */
    public static boolean is3GNetwork(Context context) {
        String type = NetworkUtil.getNetworkType(context);
        return !"none".equals(type) && !"wifi".equals(type);
    }
}
