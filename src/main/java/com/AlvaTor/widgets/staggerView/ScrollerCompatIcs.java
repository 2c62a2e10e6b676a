/*
 * Static helper that returns a Scroller's current velocity by direct delegation.
 */
package com.AlvaTor.widgets.staggerView;

import android.widget.Scroller;

class ScrollerCompatIcs {
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
