/*
 * Single-method callback that receives a footer View when it is invoked.
 */
package com.AlvaTor.widgets;

import android.view.View;

public interface OnScrollLoadMoreListener {
	public void OnScrollLoadMore(View footer);
}
