/*
 * Single-method callback that receives the AbsListView it is reporting on.
 */
package com.AlvaTor.widgets;

import android.widget.AbsListView;

public interface OnScrollStopedListener {
	public void onScrollStoped(AbsListView view);
}
