/*
 * Callback that a dialog calls when its confirm or cancel button is clicked.
 */
package com.welveza.xslimagelib.listener;

public interface CommonDialogCallback {
    void onOKButtonClick();

    void onCancelButtonClick();
}
