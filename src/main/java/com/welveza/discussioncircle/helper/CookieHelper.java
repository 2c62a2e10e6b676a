/*
 * Writes the cookies that a WebView sends to the circle site so that the page knows the session,
 * the host app and which native features it may call. Each app-specific method picks an app name
 * and a pipe-separated feature list and passes them to setCookie. setCookie first calls
 * setBaseCookie, which clears every cookie and sets the session key, then adds app name, version,
 * type, device id and feature list, and finally syncs. Because of that clearing, a call replaces
 * the cookies from any earlier call instead of adding to them.
 */
package com.welveza.discussioncircle.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {
    /**
     * App names sent in the appName cookie; each pair of setCookieBy methods shares one of them.
     */
    static final String APP_NAME_MEDCHART = "medchart";
    static final String APP_NAME_EPOCKET = "epocket";
    static final String APP_NAME_MEDCLIPS_PLUS = "medclips_plus";
    /**
     * Host passed to every setCookie call; the Domain attribute added in getCookieValue widens
     * each cookie to its subdomains.
     */
    static final String url = "medcircle.example";

    public static CookieManager setBaseCookie(Context context, String sessionKey) {
        // createInstance has to run before CookieSyncManager.getInstance, which the sync calls
        // here and in setCookie depend on.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All stored cookies are dropped, not only this site's, so the session cookie written next
        // is the only one left.
        cookieManager.removeAllCookie();

        String sessionKeyCookie = "sessionKey=" + sessionKey;
        cookieManager.setCookie(url, getCookieValue(sessionKeyCookie));
        CookieSyncManager.getInstance().sync();
        return cookieManager;
    }

    /**
     * The full feature list for this app; the Operation variant below keeps the same app name but
     * advertises only "circle".
     */
    public static void setCookieByMedChart(Context context, String sessionKey, String deviceId) {
        String featureList = "pureUpload|recordAudio|noNav|publishRecord|useTabBar|pushController|browseImage|uploadImage|previewImage|profile|userActivity|tabRedDot|lifeCycle|deviceId|editImage|openCircleController";
        setCookie(context, sessionKey, APP_NAME_MEDCHART, featureList, deviceId);
    }
    public static void setCookieByMedChartOperation(Context context, String sessionKey, String deviceId) {
        String featureList = "circle";
        setCookie(context, sessionKey, APP_NAME_MEDCHART, featureList, deviceId);
    }

    public static void setCookieByEPocket(Context context, String sessionKey, String deviceId) {
        String featureList = "pureUpload|recordAudio|noNav|useTabBar|pushController|browseImage|publishRecord|uploadImage|previewImage|openBook|openGuide|goCertify|userActivity|tabRedDot|lifeCycle|deviceId|editImage|noLoin|openJournal|openCircleController|openEpocketVipPage";
        setCookie(context, sessionKey, APP_NAME_EPOCKET, featureList, deviceId);
    }
    public static void setCookieByEPocketOperation(Context context, String sessionKey, String deviceId) {
        String featureList = "literature|circle|drugHome";
        setCookie(context, sessionKey, APP_NAME_EPOCKET, featureList, deviceId);
    }
    public static void setCookieByMedclipsPlus(Context context, String sessionKey, String deviceId) {
        String featureList = "pureUpload|recordAudio|noNav|publishRecord|useTabBar|pushController|browseImage|uploadImage|previewImage|profile|userActivity|tabRedDot|lifeCycle|deviceId|editImage|openCircleController|share";
        setCookie(context, sessionKey, APP_NAME_MEDCLIPS_PLUS, featureList, deviceId);
    }
    public static void setCookieByMedClipsPlusOperation(Context context, String sessionKey, String deviceId) {
        String featureList = "circle";
        setCookie(context, sessionKey, APP_NAME_MEDCLIPS_PLUS, featureList, deviceId);
    }

    /**
     * Every value is sent as its own name=value cookie, in the order session, app name, version,
     * type, device id, feature list.
     */
    public static void setCookie(Context context, String sessionKey, String appName, String featureList, String deviceId) {
        CookieManager cookieManager = setBaseCookie(context, sessionKey);

        // May be null when the package lookup fails, which string concatenation turns into
        // "appVersion=null".
        String version = getAppVersionName(context);

        String appNameCookie = "appName=" + appName;
        String appVersion = "appVersion=" + version;
        String appType = "appType=android";

        String deviceIdCookie = "deviceId=" + deviceId;

        String featureListCookie = "featureList=" + featureList;

        cookieManager.setCookie(url, getCookieValue(appNameCookie));
        cookieManager.setCookie(url, getCookieValue(appVersion));
        cookieManager.setCookie(url, getCookieValue(appType));
        cookieManager.setCookie(url, getCookieValue(deviceIdCookie));
        cookieManager.setCookie(url, getCookieValue(featureListCookie));

        // Syncs once after all five cookies are set, so the WebView sees them together.
        CookieSyncManager.getInstance().sync();
    }

    private static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Adds Domain and Path attributes, so "deviceId=abc" becomes "deviceId=abc;Domain=...;Path=/"
     * and applies to every path under the site's domain.
     */
    private static String getCookieValue(String cookieKVPairsString) {
        return cookieKVPairsString + ";Domain=.medcircle.example;Path=/";
    }

}
