package com.drarorel.usercenter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state: whether a connection is up, and of which kind (JudgeCurrentNetState: 0 none,
 * 1 Wi-Fi, 2 mobile or other); netDialog tells the user there is none and offers the settings.
 */
public class NetworkUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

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
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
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
