/*
 * Static helpers for the push module: device and network checks, request signing, turning off
 * vendor push receivers, and reading or writing private SharedPreferences. getSignature builds a
 * sorted key=value string from the request body, puts the method and URI in front of it, appends a
 * fixed suffix and hashes the result with Digest.md5. isRomMIUI reports whether the ROM is MIUI,
 * and shouldInit reports whether the current process is the app's main process. The device id
 * comes from DeviceUuidFactory.
 */
package com.welveza.push.Utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.android.tpush.XGPushReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.welveza.push.XSLPushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Util {

    /**
     * Reports root only by checking for an su binary in the two system paths; any exception while
     * probing yields false.
     */
    public static boolean isRooted() {
        try {
            File f = new File("/system/bin/su");
            if (f.exists()) return true;
            f = new File("/system/xbin/su");
            if (f.exists()) return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the mobile network state's name, or an empty string when reading the state throws,
     * such as on a null NetworkInfo.
     */
    public static String getMobileNetwork(Context mContext) {
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        try {
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String MobileNetwork = "";
        if (mobile != null) {
            MobileNetwork = mobile.toString();
        }
        return MobileNetwork;
    }

    public static String getWifiNetwork(Context mContext) {
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike getMobileNetwork, there is no exception handling here, so a null NetworkInfo for
        // Wi-Fi reaches the caller as a NullPointerException.
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); //wifi
        String WifiNetwork = wifi.toString();
        return WifiNetwork;
    }

    /**
     * Body:成员参数键值对字典按字符顺序排序
     * @param body
     * @param uri
     */
    public static String getSignature(Map<String, String> body, String uri) {
        // Example: body {b=2, a=1} and uri "/x" give sorted keys [a, b] and the body string
        // "a=1&b=2". That produces "POST/xa=1&b=2" followed by the fixed suffix, which is then
        // hashed. Values are appended without URL encoding.
        String method = "POST";
        List<String> keys = alphabeticalOrder(body);
        StringBuilder bodyStringBuilder = new StringBuilder();
        for (String key : keys) {
            bodyStringBuilder.append("&").append(key).append("=").append(body.get(key));
        }
        // Drops the leading '&' added by the loop. The body needs at least one entry, otherwise
        // deleteCharAt(0) throws StringIndexOutOfBoundsException.
        bodyStringBuilder.deleteCharAt(0);
        String signString = String.format("%s%s%s%s", method, uri, bodyStringBuilder.toString(), "SIGNATURE_SECRET_PLACEHOLDER");
        return Digest.md5(signString);
    }

    private static List<String> alphabeticalOrder(Map<String, String> params) {
        List<String> keys = new ArrayList<>();
        keys.addAll(params.keySet());
        // Uses natural String order, so uppercase keys sort before lowercase ones ("Z" comes
        // before "a").
        Collections.sort(keys);
        return keys;
    }

    /**
     * 如果是使用的是小米推送，如果要禁用，需要动态禁用广播
     * @param app
     */
    public static void disableMiPush(Context app) {
        ComponentName receiver = new ComponentName(app, NetworkStatusReceiver.class);
        PackageManager pm = app.getPackageManager();
        // Disabling the component stops the receiver from getting broadcasts, and DONT_KILL_APP
        // keeps the running app alive while the setting changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 如果是使用的是信鸽推送，如果要禁用，需要动态禁用广播
     * @param app
     */
    public static void disableXinGe(Context app) {
        ComponentName receiver = new ComponentName(app, XGPushReceiver.class);
        PackageManager pm = app.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static String getAppName(Context context) {
        // Returns an empty string if appName was never stored in app_config.
        SharedPreferences preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return preferences.getString("appName", "");
    }

    public static SharedPreferences pushSettings(Context context) {
        return context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveAppToken(final Context context, String pushId, String pushChannel) {
        SharedPreferences preferences = pushSettings(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("push_token", pushId);
        editor.putString("push_channel", pushChannel);
        // commit writes synchronously and blocks the calling thread. The token and channel go out
        // together in one edit.
        editor.commit();
    }

    private static final String MIUI_UI_VERSION_NAME_PROPERTY_KEY = "ro.miui.ui.version.name";

    public static boolean isRomMIUI() {
        boolean ret = false;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // Runs getprop as a child process. A non-blank first line means the MIUI version
            // property is set. Any failure leaves the result false.
            process = Runtime.getRuntime().exec("getprop " + MIUI_UI_VERSION_NAME_PROPERTY_KEY);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String currentLine = bufferedReader.readLine();
            Log.d(XSLPushManager.TAG, String.format("Checking device info %s %s, %s", Build.MANUFACTURER, Build.MODEL, currentLine));
            ret = currentLine != null && currentLine.trim().length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the reader and the process are released in finally, so the child process is
            // destroyed even when reading fails.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    public static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // True only when this pid belongs to a process named exactly as the package, which is the
        // default main process. A secondary process such as "pkg:remote" gets false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param mContext
     */
    public static String getDeviceId(Context mContext) {
        // Builds a new DeviceUuidFactory on each call and returns the UUID's standard 36-character
        // string form.
        DeviceUuidFactory du = new DeviceUuidFactory(mContext);
        UUID subscriberID = du.getDeviceUuid();
        final String szSubscriberID = subscriberID.toString();
        return szSubscriberID;
    }
}
