/*
 * Builds identity values: a User-Agent string from app, device, network and channel data, a device
 * id, a fresh trace id, and the login token and user id read from the private userInfo preferences
 * file.
 */
package com.obleren.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.welveza.statistics.tools.ChannelUtil;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class UserCenterUtil {
    private static final String PREFERENCES_FILE_NAME = "userInfo";

    private static final String USER_ID = "userId";
    private static final String USER_TOKEN = "userToken";
    private static final String UNLOGIN_USER_TOKEN = "UNLOGIN_USER_TOKEN";
    private static final String PROFILE = "profile";


    public static String getUserAgent(Context context) {

        String deviceName = "";
        //设备名URL编码，失败时为空
        try {
            // URLEncoder uses form encoding, so a model such as "Pixel 5" becomes "Pixel+5"; the
            // result sits between "(" and "," in the agent string.
            deviceName = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return PackageUtil.getAppName(context) + "/" + PackageUtil.getAppVersion(context) + " ("
                + deviceName + "," + "Android " + Build.VERSION.RELEASE + ") "
                + "net/" + NetworkUtil.getNetworkType(context) + " "
                + "channelId/" + ChannelUtil.getChannel(context);
    }

    public static String getSecurityId(Context context) {
        return DeviceUuidFactory.getDeviceUuid(context);
    }

    public static String getTraceId() {
        // A new random value on every call, never stored.
        return UUID.randomUUID().toString();
    }

    public static String getUserToken(Context context) {
        String userToken = getSharedPreferences(context).getString(USER_TOKEN, "");
        if (!TextUtils.isEmpty(userToken))
            return userToken;
        // Falls back to the token kept for a logged-out session; with neither stored the result is
        // an empty string.
        return getUnLoginToken(context);
    }

    private static String getUnLoginToken(Context context) {
        return getSharedPreferences(context).getString(UNLOGIN_USER_TOKEN, "");
    }

    public static int getUserId(Context context) {
        // The profile entry holds a JSON object; a missing or empty entry, unparsable JSON, or a
        // profile without userId all give -1.
        String userId = getSharedPreferences(context).getString(PROFILE, "");

        if (!TextUtils.isEmpty(userId)) {
            try {
                return new JSONObject(userId).optInt(USER_ID, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
