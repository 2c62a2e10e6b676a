package com.drarorel.usercenter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.AlvaTor.CheckInternet;

/**
 * Network state: whether a connection is up, and of which kind (JudgeCurrentNetState: 0 none,
 * 1 Wi-Fi, 2 mobile or other); netDialog tells the user there is none and offers the settings.
 */
public class NetworkUtil {
    public static final int NET_NONE = CheckInternet.NET_NONE;
    public static final int NET_WIFI = CheckInternet.NET_WIFI;
    public static final int NET_MOBILE = CheckInternet.NET_MOBILE;

    private final Context context;

    private NetworkUtil(Context context) {
        this.context = context;
    }

    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getInstance(context).JudgeCurrentNetState() != NET_NONE;
    }

    public boolean checkInternet() {
        return JudgeCurrentNetState() != NET_NONE;
    }

    public int JudgeCurrentNetState() {
        switch (CheckInternet.getInstance(context).JudgeCurrentNetState()) {
            case wifiNetConnect:
                return NET_WIFI;
            case mobileNetConnect:
                return NET_MOBILE;
            default:
                return NET_NONE;
        }
    }

    public static void netDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(com.drarorel.usercenter.R.string.user_center_network_error_warning)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(com.drarorel.usercenter.R.string.user_center_network_settings, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .show();
    }
}
