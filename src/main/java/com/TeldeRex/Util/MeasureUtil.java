package com.TeldeRex.Util;

import android.content.Context;

/** Screen measures. */
public class MeasureUtil {

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
