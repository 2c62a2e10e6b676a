package com.welveza.ralphlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Server addresses of the task service and the client's identity. The addresses follow the base
 * URL of the active mode (production, or QA after setDevMode).
 */
public class BaseConfigs {
    public static String BASE_URL;
    public static String BASE_URL_PROD;
    public static String BASE_URL_QA;
    public static String FIND_TASK_URL;
    public static String MODIFY_TASK_URL;
    public static String UPGRADE_URL;
    public static String EVENT_FLOW_URL;
    private static boolean debugMode;
    private static boolean devMode;

    /** Picks the base URL of the mode and derives the service addresses from it. */
    public static void setModeUrl() {
        BASE_URL = devMode ? BASE_URL_QA : BASE_URL_PROD;
        String base = BASE_URL == null ? "" : BASE_URL.replaceAll("/+$", "");
        FIND_TASK_URL = base + "/api/task/find";
        MODIFY_TASK_URL = base + "/api/task/modify";
        UPGRADE_URL = base + "/api/app/upgrade";
        EVENT_FLOW_URL = base + "/api/eventflow";
    }

    public static void setDevMode() {
        devMode = true;
        setModeUrl();
    }

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /** A random id made on first use and kept in the "ralph" preferences. */
    public static String getClientUnicode() {
        SharedPreferences sp = TaskMan.getApp().getSharedPreferences("ralph", Context.MODE_PRIVATE);
        String id = sp.getString("ClientUnicode", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("ClientUnicode", id).apply();
        }
        return id;
    }

    /** ConnectivityManager type of the active network, -1 without one (or without a context). */
    public static Integer getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
