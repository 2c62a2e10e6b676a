/*
 * Builds a device fingerprint by joining the telephony device id, the Android id, the hardware
 * serial, model, brand and product, lowercasing the text and hashing it with Md5Util. The
 * collected values are kept in static fields that stay set between calls.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 收集用户的硬件设备信息
 * 
 */
public class DeviceInfoUtil {
	private static String deviceID;// 设备平台对应的设备ID
	private static String serial;// 系统的硬件序列号
	private static String model;// 设备型号
	private static String brand;// 设备品牌
	private static String name;// 设备名称
	private static String androidId;// 设备的AndroidID

	public static String getDeviceUniqueInfo(Context context) {
		String md5 = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, which the catch
			// turns into an empty result.
			deviceID = tm.getDeviceId();
			// 大于2.2系统读取硬件序列号
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
				serial = android.os.Build.SERIAL;
			}
			model = android.os.Build.MODEL;
			brand = android.os.Build.BRAND;
			name = android.os.Build.PRODUCT;
			// The Android id is read only when no serial was found, so on devices with a serial it
			// stays null or keeps the value from an earlier call.
			if (TextUtils.isEmpty(serial)) {
				androidId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			// Null parts are joined as the text "null", so a missing value still gives a
			// repeatable string.
			String str = deviceID + androidId + serial + model + brand + name;
			String deviceUniqueInfo = new String(str.toLowerCase())
					.toLowerCase();
			md5 = Md5Util.strToMD5(deviceUniqueInfo);

		} catch (SecurityException e) {
			md5 = "";
		}
		return md5;
	}
}
