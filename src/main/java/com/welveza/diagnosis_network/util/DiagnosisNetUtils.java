package com.welveza.diagnosis_network.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obleren.base.utils.NetworkUtil;

/**
 * Network facts and the copy action of the diagnosis screen.
 */
public class DiagnosisNetUtils {

    /**
     * The connection type ("wifi", "4g", ...), or "" when there is no connection.
     */
    public static String getNetworkType(Context context) {
        String type = NetworkUtil.getNetworkType(context);
        return "none".equals(type) ? "" : type;
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("diagnosis", text));
    }
}
