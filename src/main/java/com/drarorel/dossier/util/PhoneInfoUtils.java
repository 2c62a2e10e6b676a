package com.drarorel.dossier.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarorel.dossier.application.XSLApplicationLike;

/** The running app's version name and code (from XSLApplicationLike.appVersionInfo()). */
public class PhoneInfoUtils {

    private static final PhoneInfoUtils INSTANCE = new PhoneInfoUtils();

    public static PhoneInfoUtils getInstance(Context context) {
        return INSTANCE;
    }

    public static String getAppVersionNum() {
        PackageInfo info = XSLApplicationLike.appVersionInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = XSLApplicationLike.appVersionInfo();
        return info == null ? 0 : info.versionCode;
    }
}
