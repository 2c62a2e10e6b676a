/*
 * Static screen helpers: dip-to-pixel conversion and back by display density, rounded to nearest;
 * a size class worked out from density and the static width and height fields; and the status bar
 * height taken from the visible window frame.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class UITools {

	/**
	 * Nothing in this class assigns these; judgeScreenSize reads them, so they must be set before
	 * it is called or they stay 0.
	 */
	public static int width = 0;
	public static int height = 0;

	public static int SIZE_UNKNOW = 0;
	public static int SIZE_BIG_800_480 = 1;
	public static int SIZE_SUPERBIG_1200_800 = 2;
	public static int SIZE_MID_480_320 = 3;
	public static int SIZE_SMALL_320_240 = 4;

	public static float getDensity(Context cxt) {
		float scale = cxt.getResources().getDisplayMetrics().density;
		return scale;
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int convertDiptoPix2(Context cxt, int dip) {
		float scale = getDensity(cxt);
		// Adding 0.5 rounds to nearest: 7 dip at density 1.5 is 10.5, plus 0.5 gives 11 px.
		return (int) ((dip * scale) + 0.5f);

	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public static int convertPixtoDip2(Context cxt, int pixel) {
		float scale = getDensity(cxt);
		// Adding 0.5 after dividing rounds to nearest. For example, 17 px at density 1.5 is 11.33 + 0.5,
		// truncated to 11 dip.
		return (int) (((pixel) / scale) + 0.5f);

	}

	public static int judgeScreenSize(Context cxt) {
		try {
			@SuppressWarnings("unused")
			double inci = (double) cxt.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			
		}

		int current_width = width;
		int current_height = height;
		// Density is compared exactly, so only 1.5, 1 and 0.75 are recognised, and 1.5 always ends
		// as SIZE_UNKNOW. At density 1, a side of 800 or more gives SIZE_SUPERBIG_1200_800, and
		// otherwise a width of 320 or 480 gives small or big. Every other case falls through to
		// SIZE_UNKNOW.
		if (cxt.getResources().getDisplayMetrics().density == 1.5) {
			// 高分辨率屏幕暂定 未知 size

		} else if (cxt.getResources().getDisplayMetrics().density == 1) {
			if (current_width >= 800 || current_height >= 800) {
				return SIZE_SUPERBIG_1200_800;
			} else if (current_width == 320) {
				return SIZE_SMALL_320_240;
			} else if (current_width == 480) {
				return SIZE_BIG_800_480;
			}

		} else if (cxt.getResources().getDisplayMetrics().density == 0.75) {
			if (current_width == 240) {
				return SIZE_SMALL_320_240;
			}

		}

		return SIZE_UNKNOW;
	}

	// 获取状态栏高度
	public static int getStateHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

}
