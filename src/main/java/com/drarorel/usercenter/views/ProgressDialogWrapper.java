package com.drarorel.usercenter.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;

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
        dropIfOwnerGone();
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }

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

        dropIfOwnerGone();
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
        dropIfOwnerGone();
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

    private static void dropIfOwnerGone() {
        if (progressDialog == null) {
            return;
        }
        Context c = progressDialog.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && (((Activity) c).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) c).isDestroyed()))) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
