/*
 * Static helpers for the push module. They cover request signing, disabling a component of the
 * Xiaomi SDK or of the XG SDK, storing the push token and channel and the app-level enable switch
 * in the "push_settings" preferences, detecting MIUI, checking whether the current process is the
 * main one, reading manifest meta-data, and querying the system notification setting. The only
 * state they share is that preferences file, and every access to it goes through pushSettings.
 */
package com.welveza.push.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.android.tpush.XGPushReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.welveza.push.XSLPushManager;
import com.drarorel.usercenter.utils.security.Md5Encrypt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Sorts the keys, joins them as "key=value" pairs with "&", then hashes "POST" + method +
     * pairs + a fixed trailing string with MD5. For example, {b=2, a=1} with method "/reg" hashes
     * "POST/rega=1&b=2" followed by that trailing string. A null value is appended as "null".
     */
    public static String getSignature(Map<String, String> supported, String method) {
        List<String> orderedKeys = alphabeticalOrder(supported);
        StringBuilder builder = new StringBuilder();
        for (String orderedKey : orderedKeys) {
            builder.append("&")
                    .append(orderedKey)
                    .append("=")
                    .append(supported.get(orderedKey));
        }
        // Removes the leading "&" added before the first pair. The map must not be empty: with no
        // keys the builder is empty and deleteCharAt(0) throws.
        builder.deleteCharAt(0);
        return Md5Encrypt.md5(String.format("%s%s%s%s", "POST", method, builder.toString(), "YOUR_SIGNATURE_SECRET"));
    }

    private static List<String> alphabeticalOrder(Map<String, String> supported) {
        List<String> keys = new ArrayList<>();
        keys.addAll(supported.keySet());
        // Uses natural String ordering, which is case-sensitive, so uppercase keys sort before
        // lowercase ones. The signature depends on exactly this order.
        Collections.sort(keys);
        return keys;
    }

    public static void disableMiPush(Context context) {
        disableComponentName(context, NetworkStatusReceiver.class);
    }

    public static void disableXinGe(Context context) {
        disableComponentName(context, XGPushReceiver.class);
    }

    /**
     * Disables the SDK's manifest component. DONT_KILL_APP keeps the running process alive, and
     * the setting persists until the component is enabled again.
     */
    private static void disableComponentName(Context context, Class name) {
        ComponentName componentName = new ComponentName(context, name);
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static SharedPreferences pushSettings(Context context) {
        return context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    /**
     * Overwrites any previous token and channel together. commit() writes to disk synchronously on
     * the calling thread.
     */
    public static void saveAppToken(Context context, String appToken, String channel) {
        SharedPreferences settings = pushSettings(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("push_token", appToken);
        edit.putString("push_channel", channel);
        edit.commit();
    }

    /**
     * Reports MIUI when the getprop value for the MIUI version name is non-empty after trimming.
     * Any exception yields false, and the finally block closes the reader and destroys the process
     * on every path.
     */
    public static boolean isRomMIUI() {
        Process process = null;
        BufferedReader buf = null;
        String line;
        try {
            process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = buf.readLine();
            Log.d(XSLPushManager.TAG, String.format("Checking device info %s %s, %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL, line));
            return line != null && line.trim().length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, meaning the default main process. If the list is null, or this process runs
     * under another name such as a ":push" suffix, the result is false.
     */
    public static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing key returns null. An app with no meta-data at all leaves metaData null, so the
     * call throws NullPointerException. A missing package is rethrown unchecked.
     */
    public static String getMetadataByKey(Context context, String key) {
        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return value;
    }

    public static void updateAppPushPermission(Context context, boolean status) {
        SharedPreferences pushSettings = pushSettings(context);
        SharedPreferences.Editor edit = pushSettings.edit();
        edit.putBoolean("enable_status", status);
        edit.commit();
    }

    public static boolean getAppPushPermission(Context context) {
        SharedPreferences pushSettings = pushSettings(context);
        // Defaults to true, so push counts as enabled until updateAppPushPermission has stored a
        // value.
        return pushSettings.getBoolean("enable_status", true);
    }

    public static boolean getSystemPushPermission(Context context) {
        // This is the system-level notification switch. It is independent of the app-level flag
        // stored above.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
