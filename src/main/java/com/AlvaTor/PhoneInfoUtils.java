package com.AlvaTor;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Facts about the phone that the session key and device id are built from. */
public class PhoneInfoUtils {

	private final Context context;

	private PhoneInfoUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static PhoneInfoUtils getInstance(Context context) {
		return new PhoneInfoUtils(context);
	}

	/** Android release, such as "9". */
	public String getOSVersionNum() {
		return Build.VERSION.RELEASE;
	}

	/** The IMEI, or null when it may not be read. */
	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** The Wi-Fi MAC address, or null when it may not be read. */
	public String getMac() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
