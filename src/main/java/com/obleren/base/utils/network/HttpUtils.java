/*
 * Builds HTTP header values: a user-agent string from app and device details, a device-derived id,
 * and a random trace id.
 */
package com.obleren.base.utils.network;

import android.content.Context;
import android.os.Build;

import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.NetworkUtil;
import com.obleren.base.utils.PackageUtil;

import java.net.URLEncoder;
import java.util.UUID;

public class HttpUtils {

    public static String getUserAgent(Context mContext) {
        // Stays empty if encoding fails, so the bracketed part then begins with a comma.
        String channelId = "";
        try {
            channelId = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result has the form name/version (model,Android release) net/type, where URL
        // encoding turns spaces in the model into plus signs.
        return PackageUtil.getAppName(mContext) + "/"
                + PackageUtil.getAppVersion(mContext) + " ("
                + channelId + "," + "Android " + Build.VERSION.RELEASE + ") "
                + "net/" + NetworkUtil.getNetworkType(mContext);
    }

    public static String getSecurityId(Context mContext) {
        String UserToken;
        UserToken = new DeviceUuidFactory(mContext).getDeviceUuid().toString();
        return UserToken;
    }

    public static String getTraceId() {
        // A new random UUID is made on each call.
        String traceId = UUID.randomUUID().toString();
        return traceId;
    }
}
