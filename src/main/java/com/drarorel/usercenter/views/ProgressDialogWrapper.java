/*
 * Keeps at most one loading dialog in a static field shared by all callers, so overlapping show
 * calls reuse the dialog already on screen. Each show method first passes the stored dialog
 * through the base library's dropIfOwnerGone. It returns that dialog if it is still showing, and
 * otherwise creates a new indeterminate ProgressDialog. dismissLoading and the dismiss listener
 * both clear the field, so the next show call builds a fresh dialog.
 */
package com.drarorel.usercenter.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drarorel.usercenter.R;

/**
 * 加载对话框
 * 此处对加载对话框进行了封装，避免重复显示
 */
public class ProgressDialogWrapper {
    private static ProgressDialog progressDialog;

    /**
     * 显示对话框
     *
     * @param title   标题
     * @param message 提示信息
     */
    public static ProgressDialog showDialog(Context context, String title, String message) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        // When a dialog is already showing it is returned as is, and this call's title and message
        // are not applied.
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }

        // ProgressDialog.show gets cancelable false, but setCancelable(true) right after lets the
        // back key close the dialog; a touch outside still does not.
        progressDialog = ProgressDialog.show(context, title, message, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * 显示等待加载对话框
     *
     * @param context 上下文
     */
    public static ProgressDialog showLoading(Context context) {
        String message = context.getResources().getString(R.string.user_center_progress_bar_msg);

        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }

        progressDialog = ProgressDialog.show(context, "", message, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    public static ProgressDialog showLoading(Context context, String message) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }

        progressDialog = ProgressDialog.show(context, "", message, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * 停止显示等待加载对话框
     */
    public static void dismissLoading() {
        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared here as well as in the dismiss listener, so a stored dialog that was not showing
        // is also released.
        progressDialog = null;
    }

    private static void releaseOnDismiss(final ProgressDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check keeps a late dismiss of an older dialog from clearing a newer
                // one stored after it.
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }
}
