package com.drarorel.dossier.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarorel.dossier.application.XSLApplicationLike;

/** The state of the device's connection, read from ConnectivityManager of the running app. */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(XSLApplicationLike.getInstance());
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean noNetworkConnection() {
        return !isNetworkConnected();
    }

    public static boolean noNetworkConnection(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork(XSLApplicationLike.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiNetwork() {
        return isWifi();
    }

    private static int mobileSubtype() {
        NetworkInfo info = activeNetwork(XSLApplicationLike.getInstance());
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        return info.getSubtype();
    }

    public static boolean is3G() {
        switch (mobileSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GNetwork() {
        return is3G();
    }

    public static boolean is4G() {
        return mobileSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
