package com.welveza.push.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone maker's ROM, to pick the push vendor.
 */
public class ManufacturerUtils {

    /**
     * EMUI is Huawei's ROM (also on Honor phones); it sets ro.build.version.emui.
     */
    public static boolean isEMUI() {
        String emui = getSystemProperty("ro.build.version.emui");
        return !TextUtils.isEmpty(emui) || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
