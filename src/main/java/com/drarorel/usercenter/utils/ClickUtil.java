/*
 * Throttles clicks across the app: returns true for a call within one second of the last accepted
 * call, and only accepted calls update the stored time.
 */
package com.drarorel.usercenter.utils;

public class ClickUtil {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
