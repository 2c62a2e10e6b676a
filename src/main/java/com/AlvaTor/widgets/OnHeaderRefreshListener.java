/*
 * Callback with one argument-free onRefresh method and no return value.
 */
package com.AlvaTor.widgets;

public interface OnHeaderRefreshListener {
	public void onRefresh();
}
