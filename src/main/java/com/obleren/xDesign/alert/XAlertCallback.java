/*
 * Callback for XAlert buttons; only the right click receives input text.
 */
package com.obleren.xDesign.alert;

public interface XAlertCallback {
    public void onLeftButtonClick();
    public void onRightButtonClick(String... inputedText);
}
