/*
 * Static helpers that read storage, locale, build, SIM and network state from Android system
 * services, nearly all on each call. Two static fields keep the ConnectivityManager and
 * TelephonyManager obtained from the first context handed to the methods that use them, so later
 * contexts are ignored there. Network state is reported three ways: a boolean for any connected
 * interface, a text label for the active interface, and an integer code matching the TYPE_ fields.
 */
package com.talralin.rm.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * 获取手机信息
 */

public class PhoneInfoUtil {
    /**
     * Filled lazily by getAccessNetworkType only; once set, that method no longer uses its context
     * argument.
     */
    private static ConnectivityManager mConnectivityManager = null;
    /**
     * Shared by readSimSerialNum and getNativePhoneNumber, set by whichever runs first;
     * readTelephoneSerialNum and getCarrier fetch their own manager instead.
     */
    private static TelephonyManager mTelephonyManager = null;
    public static DisplayMetrics dm;
    // 网络类型
    public static int TYPE_NO = 0;
    /**
     * Codes returned by getNetWorkType; the cmwap, uniwap and 3gwap cases all map to
     * TYPE_MOBILE_CMWAP.
     */
    public static int TYPE_MOBILE_CMNET = 1;
    public static int TYPE_MOBILE_CMWAP = 2;
    public static int TYPE_WIFI = 3;
    public static int TYPE_MOBILE_CTWAP = 4;
    
    /**是否存在sd卡**/
    public static boolean isSDCardAvailable() {
        String sDcString = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only mount, a removed card or an unmounted state
        // all give false.
        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // True as soon as any interface reports connected, not only the active one; a null
            // array, an empty array or no service gives false.
            NetworkInfo[] netinfo = connectivityManager.getAllNetworkInfo();
            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static String getSysLanguage() {
        Locale locale = Locale.getDefault();
        // Gives the language code of the default locale, such as "zh" or "en", without the country
        // part.
        return locale.getLanguage();
    }

    public static String getModel() {

        return android.os.Build.MODEL;

    }
    
    public static String getSysRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取SIM
     */
    public static String readSimSerialNum(Context con) {
        // A null context yields an empty string without any lookup; otherwise the value is
        // whatever the TelephonyManager returns, which may be null.
        if (con == null) {
            return "";
        }
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        }
        mTelephonyManager.getSubscriberId();
        return mTelephonyManager.getSimSerialNumber();
    }

    /**
     * 获取手机的设备号，失败时返回 "macAddr"
     */
    public static String readTelephoneSerialNum(Context con) {
        // Returned only when the lookup throws; if getDeviceId returns null without throwing, null
        // is returned instead.
        String macAddr = "macAddr";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) con.
                    getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = telephonyManager.getDeviceId();

            macAddr = tmDevice;
        } catch (Exception e) {
        }
        return macAddr;
    }

    public String getNativePhoneNumber(Context con) {
        // Reuses the shared TelephonyManager when one exists, so the context is needed only on the
        // first telephony call.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager.getLine1Number();
    }


    public static String getCarrier(Context con) {
        //中国电信返回 46003
        //中国移动返回 46000或46002
        //中国联通返回 46001
        String tag = "";
        TelephonyManager telManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telManager.getSubscriberId();
        // A null or empty subscriber id returns "" at once; a non-empty id with any prefix other
        // than the listed ones also ends with the empty tag.
        if (null != imsi && !"".equals(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                tag = "中国移动";
            } else if (imsi.startsWith("46001")) {
                tag = "中国联通";
            } else if (imsi.startsWith("46003")) {
                tag = "中国电信";
            }

            return tag;
        }
        return "";

    }

    public static String getAccessNetworkType(Context context) {
        // Both branches read the active network the same way; the else branch first caches the
        // manager. Only Wi-Fi and mobile get a label, and every other type, or no active network,
        // gives "".
        if (PhoneInfoUtil.mConnectivityManager != null) {
            NetworkInfo activeInfo = PhoneInfoUtil.mConnectivityManager.getActiveNetworkInfo();
            if (activeInfo == null) {
                return "";
            }
            switch (activeInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "3G/GPRS";
            }
        } else {
            PhoneInfoUtil.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = PhoneInfoUtil.mConnectivityManager.getActiveNetworkInfo();
            if (activeInfo == null) {
                return "";
            }
            switch (activeInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "3G/GPRS";
            }
        }
        return "";
    }
    
    /**
     * 获取当前网络类型
     * @return 0：没有网络 1：NET网络 2：WAP网络 3：WIFI网络 4：CTWAP网络
     */
    public static int getNetWorkType(Context mContext) {
        int mNetWorkType = 0;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // An active network that is not available is treated like no network and gives TYPE_NO.
        if (networkInfo != null && networkInfo.isAvailable()) {
            int currentNetWork = networkInfo.getType();
            if (currentNetWork == ConnectivityManager.TYPE_MOBILE) {
                // The first three checks use exact, case-sensitive equality on the extra info
                // string, while ctwap is matched as a substring: "ctwap" gives 4, but "CMWAP" in
                // upper case matches none and falls through to TYPE_MOBILE_CMNET, 1.
                if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().equals("cmwap")) {
                    Log.i("", "当前网络为:cmwap网络");
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().equals("uniwap")) {
                    Log.i("", "当前网络为:uniwap网络");
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().equals("3gwap")) {
                    Log.i("", "当前网络为:3gwap网络");
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().contains("ctwap")) {
                    Log.i("", "当前网络为:" + networkInfo.getExtraInfo() + "网络");
                    mNetWorkType = TYPE_MOBILE_CTWAP;
                } else {
                    Log.i("", "当前网络为:net网络");
                    mNetWorkType = TYPE_MOBILE_CMNET;
                }
            } else if (currentNetWork == ConnectivityManager.TYPE_WIFI) {
                Log.i("", "当前网络为:WIFI网络");
                mNetWorkType = TYPE_WIFI;
            } else {
                Log.i("", "当前网络为:不是我们考虑的网络");
                mNetWorkType = TYPE_NO;
            }
        } else {
            Log.i("", "当前网络为:不是我们考虑的网络");
            mNetWorkType = TYPE_NO;
        }
        return mNetWorkType;
    }

}
