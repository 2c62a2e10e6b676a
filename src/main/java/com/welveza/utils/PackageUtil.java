package com.welveza.utils;

import android.content.pm.PackageInfo;

import com.drarorel.dossier.application.XSLApplicationLike;

/**
 * The app's name and version: the base kit's lookups, plus the running app's version code and
 * name.
 */
public class PackageUtil extends com.obleren.base.utils.PackageUtil {

    /**
     * The running app's version code, or 0 when it can't be read.
     */
    public static int getVersionCode() {
        PackageInfo info = XSLApplicationLike.appVersionInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The running app's version name, or "" when it can't be read.
     */
    public static String getVersionName() {
        PackageInfo info = XSLApplicationLike.appVersionInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
