/*
 * Builds a device fingerprint from the telephony device id, the hardware serial or Android ID,
 * model, brand and product. It joins them, lowercases the text and hashes it with Md5Encrypt.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarorel.usercenter.utils.security.Md5Encrypt;

public class DeviceUtil {

    public static String getDeviceUniqueInfo(Context context) {
        String uniqueId = "";
        try {
            String deviceId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            String serial = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                serial = Build.SERIAL;
            }
            String androidId = "";
            // Android ID is read only when the serial is empty, so at most one of the two adds to
            // the fingerprint.
            if (TextUtils.isEmpty(serial)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String model = Build.MODEL;
            String brand = Build.BRAND;
            String product = Build.PRODUCT;
            // String concatenation turns a null deviceId or androidId into the text "null" inside
            // rawId.
            String rawId = deviceId + androidId + serial + model + brand + product;
            uniqueId = Md5Encrypt.md5(rawId.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }
}
