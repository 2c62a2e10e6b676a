/*
 * Single-method callback that receives a footer View when it is clicked.
 */
package com.AlvaTor.widgets;

import android.view.View;

public interface OnFooterLoadMoreListener {
	public void OnFooterClick(View footer);
}
