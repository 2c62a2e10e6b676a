package com.obleren.base.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;

/**
 * Holds at most one dialog for the whole app. The dialog, and the Context it was built with, stay
 * referenced until dismissLoading clears the field, the dialog is dismissed, or a later show finds
 * its activity finishing or destroyed.
 */
public class ProgressDialogWrapper {

    private static ProgressDialog progressDialog;

    /**
     * 展示等待框
     *
     * @param mContext
     * @param mTitle   标题
     * @param mMsg     消息
     */
    public static ProgressDialog showDialog(final Context mContext, final String mTitle, final String mMsg) {
        // While a dialog is showing, the new context, title and message are ignored and the
        // existing dialog is returned unchanged.
        progressDialog = dropIfOwnerGone(progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(mContext, mTitle, mMsg, true, false);
        releaseOnDismiss(progressDialog);
        // Overrides the false passed to show(), so the back key cancels but a touch outside does
        // not. A cancelled dialog is no longer showing, so the next call builds a new one.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 展示通用的loading
     *
     * @param mContext
     */
    public static ProgressDialog showLoading(final Context mContext) {
        progressDialog = dropIfOwnerGone(progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(mContext, "", "数据努力加载中...", true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 可以自定义信息的loading
     *
     * @param mContext
     * @param msg
     * @return
     */
    public static ProgressDialog showLoading(final Context mContext, String msg) {
        progressDialog = dropIfOwnerGone(progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(mContext, "", msg, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }


    /**
     * 取消显示
     */
    public static void dismissLoading() {
        // Does nothing when no dialog exists. Otherwise the field is always cleared, even if the
        // dialog was already hidden.
        if (null == progressDialog) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private static void releaseOnDismiss(final ProgressDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Dismisses a dialog whose activity is finishing or destroyed and gives null for it, so that it no longer
     * blocks later shows; any other dialog is given back as it is. The other ProgressDialogWrapper copies use it too.
     */
    public static ProgressDialog dropIfOwnerGone(ProgressDialog dialog) {
        if (dialog == null) {
            return null;
        }
        Context c = dialog.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && (((Activity) c).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) c).isDestroyed()))) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return dialog;
    }
}
