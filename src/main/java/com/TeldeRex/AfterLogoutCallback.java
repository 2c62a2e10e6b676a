/*
 * Callback interface with a single no-argument, no-result method.
 */
package com.TeldeRex;

public interface AfterLogoutCallback {
	void afterLogoutData();
}
