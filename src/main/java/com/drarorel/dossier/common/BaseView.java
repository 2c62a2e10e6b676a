/*
 * Feedback contract for screens, implemented by BaseActivity and BaseFragment with toast, loading
 * and confirmation dialog helpers.
 */
package com.drarorel.dossier.common;

import android.app.Dialog;

import com.drarorel.dossier.model.CommonDialogCallback;

public interface BaseView {

    /**
     * Toast
     * @param message 消息内容
     */
    void showToast(String message);

    /**
     * 显示加载框
     * @param message 提示内容
     */
    void showProgress(String message);

    /**
     * 隐藏加载框
     */
    void hideProgress();

    /**
     * Returns the dialog shown, or null when an implementation declines, as BaseActivity does off
     * the main thread.
     */
    Dialog showDialog(String title, String message, String okButtonName,
                    String cancelButtonName,
                    CommonDialogCallback commonDialogCallback);
}
