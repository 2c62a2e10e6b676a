/*
 * Derives a short app name from the running package and reads the installed version name, caching
 * both in static fields so later calls skip the lookup. The cache is checked with
 * StringUtil.isBlank, and in a fresh process a caller gets null when nothing could be determined.
 */
package com.obleren.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 包名工具类
 */
public class PackageUtil
{
    public static final String PACKAGE_NAME_FOR_TEST = "com.drarorel.usersystem";   // 单独运行Usersystem时的包名
    public static final String PACKAGE_NAME_MED_CHART = "com.drarorel.dossier";
    public static final String PACKAGE_NAME_EPOCKET = "com.Drarorel_epocket";
    private static final String APP_NAME_MED_CHART = "medchart";
    private static final String APP_NAME_EPOCKET = "epocket";
    
    private static String appName;
    private static String appVersion;
    
    public static String getAppName(Context context)
    {
        if(StringUtil.isBlank(appName))
        {
            String packageName = context.getPackageName();
            if(PACKAGE_NAME_MED_CHART.equals(packageName) || PACKAGE_NAME_FOR_TEST.equals(packageName) )
            {
                appName = APP_NAME_MED_CHART;
            }
            // The epocket package is matched ignoring case, while the other two are compared
            // exactly; an unmatched package leaves appName as it was.
            if(PACKAGE_NAME_EPOCKET.equalsIgnoreCase(packageName))
            {
                appName = APP_NAME_EPOCKET;
            }
        }
        return appName;
    }
    
    public static String getAppVersion(Context context)
    {
        if(StringUtil.isBlank(appVersion))
        {
            try
            {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return appVersion;
    }
}
