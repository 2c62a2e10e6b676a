/*
 * Shows an app-upgrade prompt that moves between three states driven by the int process: a choice
 * state (upgrade and next-time buttons), a downloading state (progress bar plus a
 * background-download link) and a finished state (install button). Constructor arguments are kept
 * in fields and only pushed into the views in onCreate, since every setter touches its view only
 * when that view already exists. The host starts the flow through UpgradeDialogCallback.upgrade(),
 * then reports progress with setProgress or showByProcess and failure with setError. When isForce
 * is true, the next-time button is hidden and neither the next-time nor the background-download
 * click dismisses the dialog.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

/**
 * 版本更新
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String version;
    private String description;
    private boolean isForce; // 是否强制更新

    private TextView tvTitle;
    private TextView tvVersion;
    private TextView tvDescription;

    private View buttonLayout;
    private Button buttonUpgrade;
    private Button buttonNext;

    private View downLoadLayout;
    private View progressBarLayout;
    private Button buttonComplete;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvDownload;
    private TextView tvError;

    /**
     * Below 0 shows the choice buttons, 0 to 99 shows the progress bar, and 100 or more shows the
     * install button. The value is stored even before the views exist, so onCreate can replay it.
     */
    private int process = -1; // 进度；-1为初始状态 按钮可见； 0 代表进度状态 初始状态隐藏； 100进度 按钮可见

    private UpgradeDialogCallback callback;

    public UpgradeDialog(@NonNull Context context) {
        super(context, R.style.XAlert);
    }

    public UpgradeDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.XAlert);
    }

    /**
     * 类的构造方法
     *
     * @param context
     * @param title 版本是什么类型的版本，特别版，特殊版，功能更新
     * @param version 版本号
     * @param description 升级描述
     * @param isForce 是否强制升级
     * @param callback 回调
     */
    public UpgradeDialog(@NonNull Context context, String title, String version,
                         String description, boolean isForce,
                         UpgradeDialogCallback callback) {
        // Goes through the one-argument constructor, so this dialog also uses the XAlert style.
        this(context);
        this.title = title;
        this.version = version;
        this.description = description;
        this.isForce = isForce;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.xsl_dialog_upgrade);
        tvTitle = findViewById(R.id.tv_title);
        tvVersion = findViewById(R.id.tv_version);
        tvDescription = findViewById(R.id.tv_description);
        buttonUpgrade = findViewById(R.id.button_upgrade);
        buttonNext = findViewById(R.id.button_next);
        buttonLayout = findViewById(R.id.button_layout);
        downLoadLayout = findViewById(R.id.download_layout);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        buttonComplete = findViewById(R.id.button_complete);
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);
        tvDownload = findViewById(R.id.tv_download);
        tvError = findViewById(R.id.tv_error);

        buttonNext.setVisibility(isForce ? View.GONE : View.VISIBLE);
        // Lets a long description scroll inside its TextView instead of stretching the dialog.
        tvDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Back key and outside taps cannot close the dialog, so the only ways out are the click
        // handlers below, which check isForce.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Replays the stored values now that findViewById has filled the view fields, because
        // setters called before the first show only recorded them.
        setTitle(title);
        setVersion(version);
        setDescription(description);
        setForce(isForce);
        setProgress(process);
        buttonUpgrade.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        buttonComplete.setOnClickListener(this);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Removes the decor padding so the layout fills the window. Outline clipping needs API 21
        // and the cutout mode needs API 28, hence the nested version checks.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 允许窗口延伸至刘海区
            }
        }

        // Centered and sized to its content.
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            // A null or empty title falls back to a default new-version heading.
            tvTitle.setText(TextUtils.isEmpty(title) ? "发现新版本" : title);
        }

    }

    /**
     * 设置版本
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
        if (tvVersion != null) {
            tvVersion.setText(TextUtils.isEmpty(version) ? "" : version);
        }
    }

    /**
     * 升级描述
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
        if (tvDescription != null) {
            tvDescription.setText(TextUtils.isEmpty(description) ? "" : description);
        }
    }

    /**
     * 是否强制升级
     *
     * @param isForce
     */
    public void setForce(boolean isForce) {
        this.isForce = isForce;
        // Forced mode hides the next-time button and relabels the download link as a waiting
        // notice. Non-forced mode restores the button and the background-download label.
        if (isForce) {
            if (buttonNext != null) {
                buttonNext.setVisibility(View.GONE);
            }
            if (tvDownload != null) {
                tvDownload.setText("下载中，请稍后");
                tvDownload.setTextColor(0x8C000000);
            }
        } else {
            if (buttonNext != null) {
                buttonNext.setVisibility(View.VISIBLE);
            }
            if (tvDownload != null) {
                tvDownload.setText("后台下载");
                tvDownload.setTextColor(0xFFFF9900);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * On the first call, show() runs onCreate, which replays the stored process. The setProgress
     * that follows then applies the new value to views that now exist.
     */
    public void showByProcess(int process) {
        show();
        setProgress(process);
    }

    public void showByProcess(int complete, int total) {
        show();
        setProgress(complete, total);
    }

    /**
     * Lets the host tear the dialog down and drops the callback, so later clicks no longer reach
     * the host.
     */
    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
        this.callback = null;
    }

    @Override
    public void onClick(View v) {
        // Switches to the download layout, hides any earlier error, resets the bar to 0% (which
        // also brings back the progress row if the install button was showing), then asks the host
        // to start downloading.
        if (R.id.button_upgrade == v.getId()) {
            buttonLayout.setVisibility(View.GONE);
            downLoadLayout.setVisibility(View.VISIBLE);
            if (tvError.getVisibility() == View.VISIBLE) {
                tvError.setVisibility(View.GONE);
            }
            setProgress(0);
            if (callback != null) {
                callback.upgrade();
            }
        } else if (R.id.button_next == v.getId()) { // 下次打开
            // Ignored in forced mode, so the user cannot postpone.
            if (!isForce) {
                dismiss();
                if (callback != null) {
                    callback.nextTime();
                }
            }
        } else if (R.id.tv_download == v.getId()) { // 后台下载
            if (!isForce) { // 不强制更新
                dismiss();
                if (callback != null) {
                    callback.close();
                }
            }
        } else if (R.id.button_complete == v.getId()) { // 安装
            // In forced mode the dialog stays open after install is pressed, but complete() is
            // reported in both modes.
            if (!isForce) {
                dismiss();
            }
            if (callback != null) {
                callback.complete();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置更新进度
     *
     * @param process 为 -1 代表纯展示“立即更新”按钮；0~99代表更新中进度; 100代表更新成功
     */
    public void setProgress(int process) {
        // A null buttonLayout means onCreate has not run yet, so only the field is updated.
        this.process = process;
        if (buttonLayout == null) {
            return;
        }
        if (process < 0) { // 显示立即更新，暂停更新
            buttonLayout.setVisibility(View.VISIBLE);
            downLoadLayout.setVisibility(View.GONE);
        } else { // 显示进度条，更新成功
            // 判断是否显示更新进度条，或者的是否显示安装按钮
            if (buttonLayout.getVisibility() == View.VISIBLE) {
                buttonLayout.setVisibility(View.GONE);
                downLoadLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(process);
            tvProgress.setText(process + "%");
            // At 100 or more, the bar row and download link are replaced by the install button. In
            // non-forced mode the dialog closes after 1000 ms, posted through tvDownload, so the
            // install button is seen only briefly.
            if (process >= 100) {
                progressBarLayout.setVisibility(View.GONE);
                buttonComplete.setVisibility(View.VISIBLE);
                tvDownload.setVisibility(View.GONE);
                if (!isForce) { // 不强制更新，下载完成，延时1秒dialog消失
                    tvDownload.postDelayed(this::dismiss, 1000);
                }
            } else {
                // A value that drops back below 100 after completion restores the bar row and the
                // download link.
                if (buttonComplete.getVisibility() == View.VISIBLE) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                    buttonComplete.setVisibility(View.GONE);
                    tvDownload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Converts bytes or counts to a floored percent. For example, 512 of 1024 gives 50, and 1023
     * of 1024 gives 99.9, floored to 99, so 100 is reached only when complete equals total. A
     * negative complete resets to the choice state. With total 0, a positive complete gives
     * Infinity, which casts to Integer.MAX_VALUE and shows the install button, while 0 of 0 gives
     * NaN, which casts to 0.
     */
    public void setProgress(int complete, int total) {
        if (complete >= 0) {
            double value = complete * 100d / total;
            process = (int) Math.floor(value);
        } else {
            process = -1;
        }
        setProgress(process);
    }

    /**
     * Returns to the choice layout with an error line and a retry label on the upgrade button. The
     * process field is left unchanged, and nothing happens before onCreate. Pressing upgrade again
     * hides the error.
     */
    public void setError() {
        if (tvError != null) {
            tvError.setVisibility(View.VISIBLE);
            buttonUpgrade.setText("重新下载");
            downLoadLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * upgrade fires when a download should start, nextTime on postpone, close on background
     * download, and complete on install.
     */
    public interface UpgradeDialogCallback {
        void upgrade();
        void nextTime();
        void close();
        void complete();
    }
}
