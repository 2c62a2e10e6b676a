/*
 * Keeps one progress dialog in a static field, so callers can show a loading dialog for an
 * Activity and later dismiss or cancel it without holding a reference. Each show method first
 * passes the stored dialog through the base module's dropIfOwnerGone and keeps the result. It then
 * returns early unless activityDestroyed finds a live Activity with no dialog already showing.
 * dismissLoading and cancel both null the field, so the next show builds a new dialog.
 */
package com.obleren.xDesign.customview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.obleren.xDesign.R;

public class ProgressDialogWrapper {

    /**
     * Shared by every caller in the process, so at most one dialog is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    public static void showDialog(Context context, String title, String message) {

        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return;
        }

        // Created indeterminate and not cancelable, then made cancelable by the back key while
        // touches outside still cannot close it.
        progressDialog = ProgressDialog
                .show(context, title, message, true, false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);//设置成false，防止用户误点取消
    }

    /**
     * 非 Activity、Activity 已销毁或对话框正在显示时返回 true
     */
    private static boolean activityDestroyed(Context context) {
        Activity activity = null;
        try {
            // A non-Activity context throws ClassCastException here and is treated as destroyed; a
            // null context casts without error and is caught by the null checks below.
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on the null and
        // already-showing checks alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isDestroyed()) {
                return true;
            }
        }
        if (activity == null || (progressDialog != null && progressDialog.isShowing())) {
            return true;
        }
        return false;
    }

    public static void showLoading(Context context) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return;
        }
        String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
        String message = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);
        if (progressDialog == null || !progressDialog.isShowing()) {

            progressDialog = ProgressDialog.show(context, title, message, true,
                    false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);//设置成false，防止用户误点取消
        }

    }

    public static void showLoading(Context context, String message) {
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return;
        }
        String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
        if (progressDialog == null || !progressDialog.isShowing()) {

            progressDialog = ProgressDialog.show(context, title, message, true,
                    false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);//设置成false，防止用户误点取消
        }

    }

    public static void dismissLoading() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show does not see a stale
        // reference.
        progressDialog = null;

    }

    /**
     * 取消加载，内部会调用dismiss方法
     */
    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
