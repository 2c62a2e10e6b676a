/*
 * Keeps one process-wide ProgressDialog in a static field and shows, updates, dismisses or cancels
 * it. showLoading creates a dialog only for a live Activity when none is showing. A dismiss
 * listener clears the field when that same dialog closes, so a later call starts fresh.
 */
package com.welveza.xslimagelib.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class ProgressDialogWrapper {

    private static ProgressDialog progressDialog;

    /**
     * True means the dialog must not be shown: the context is not an Activity, the Activity is
     * destroyed (checked from API 17), or a dialog is already showing.
     */
    private static boolean activityDestroyed(Context context) {
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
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


    public static void showLoading(Context context, String msg) {
        // Before any check, the shared field is replaced with what the base library helper
        // returns.
        progressDialog = com.obleren.base.views.ProgressDialogWrapper.dropIfOwnerGone(progressDialog);
        if (activityDestroyed(context)) {
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Created indeterminate and not cancelable, then made cancelable by the back key but
            // not by touches outside the dialog.
            progressDialog = ProgressDialog.show(context, "", msg, true, false);
            releaseOnDismiss(progressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void setMessage(String newMsg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(newMsg);
        }
    }


    public static void dismissLoading() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    private static void releaseOnDismiss(final ProgressDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Compares identity so that an older dialog closing late does not clear a newer
                // one.
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }


}
