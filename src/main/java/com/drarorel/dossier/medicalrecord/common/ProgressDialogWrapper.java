/*
 * Keeps one static progress dialog shared by every caller. Each show method first passes the held
 * dialog through dropIfOwnerGone. It then gives up when the context is not a live activity or the
 * held dialog is already showing. Otherwise it shows a new indeterminate dialog that the back key
 * can cancel but an outside touch cannot. releaseOnDismiss clears the field when that dialog is
 * dismissed, and dismissLoading and cancel clear it directly.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.drarorel.dossier.R;

/**
 * 提示用户进度的弹窗
 */
public class ProgressDialogWrapper {

    /**
     * 弹框
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示自定义的进度条
     *
     * @param context 上下文
     * @param title   标题
     * @param message 消息
     * @return the shared dialog, as the old screens keep it (the one already showing, or null when
     *         the activity is gone)
     */
    public static ProgressDialog showDialog(Context context, String title, String message) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return progressDialog;
        }
        // The show call passes cancelable false and the next lines turn it on, so back cancels the
        // dialog while outside touches stay ignored.
        progressDialog = ProgressDialog.show(context, title, message, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Returns true for a context that is not an Activity (the cast fails), for null, and for an
     * activity reported destroyed on API 17 and up. On every API level it also returns true when
     * the held dialog is already showing, so a second show never stacks a dialog.
     */
    private static boolean activityDestroyed(final Context context) {
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        // 4.2以上判断当前activity是否已经destroyed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity == null || activity.isDestroyed())) {
            return true;
        }
        // 4.2以下通过判断dialog是否存在进行
        return activity == null || (progressDialog != null && progressDialog.isShowing());
    }

    /**
     * 显示默认的加载条
     *
     * @param context
     * @return the shared dialog (the one already showing, if any)
     */
    public static ProgressDialog showLoading(final Context context) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return progressDialog;
        }

        // Title and message come from the app's loading strings.
        String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
        String msg = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);

        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(context, title, msg, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 显示默认的加载条
     *
     * @param context
     */
    public static void showLoading(Context context, String message) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return;
        }

        final String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.show(context, title, message, true, false);
        releaseOnDismiss(progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 修改内容
     *
     * @param message
     */
    public static void setMessage(String message) {
        // Does nothing when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * 关闭加载
     */
    public static void dismissLoading() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden.
        progressDialog = null;
    }

    /**
     * 取消加载
     */
    public static void cancel() {
        if (progressDialog != null) {
            // Dialog.cancel() also dismisses, so the dismiss listener runs as well; the field is
            // cleared here either way.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private static void releaseOnDismiss(final ProgressDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Identity check: if dialog A is dismissed after dialog B has replaced it, the
                // field keeps B.
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }
}
