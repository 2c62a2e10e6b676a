/*
 * A dialog pinned to the bottom edge at full width, with a header (title, cancel and confirm)
 * above a frame that holds content supplied by the caller. Content given before the dialog is
 * created is held in bottomContentView and attached in onCreate; content given afterwards goes
 * straight into the frame. onCreate looks up every view, so methods that use headerView need the
 * dialog to have been created first.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

/**
 * 显示在底部的自定义Dialog
 * 头部布局可通过setHeaderViewVisible控制显示
 */
public class BottomCustomDialog extends Dialog {

    protected TextView tvTitle;
    protected TextView tvCancel;
    protected TextView tvConfirm;
    protected FrameLayout bottomContent;
    protected View bottomContentView;
    protected LinearLayout headerView;
    protected View titleLine;

    public BottomCustomDialog(@NonNull Context context) {
        super(context, R.style.XAlert);
    }

    public BottomCustomDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.XAlert);
    }

    protected BottomCustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // This constructor calls the superclass without R.style.XAlert, so the dialog gets the
        // context's default dialog theme.
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsl_bottom_custom_layout);
        setWindowAttributes();
        headerView = findViewById(R.id.dialog_header_view);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvTitle = findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.divide_line);
        bottomContent = findViewById(R.id.bottom_content);
        // A view handed to setBottomContentView before creation is attached here; otherwise it
        // would never be shown.
        if (bottomContentView != null) {
            bottomContent.addView(bottomContentView);
        }
        //默认标题为空
        tvTitle.setText("");

        // Confirm calls dismiss, while Cancel calls cancel(), which also notifies any
        // OnCancelListener. Both report the click to SensorsDataAutoTrackHelper afterwards.
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvCancel.setOnClickListener(v -> {
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 是否展示头部
     *
     * @param isVisible
     */
    public void setHeaderViewVisible(boolean isVisible) {
        // headerView is found in onCreate, so call this only after the dialog is created.
        headerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置底部内容
     *
     * @param contentView 如果Dialog未创建出来 则传参进去
     */
    public void setBottomContentView(View contentView) {
        // Before creation only one pending view is kept, so a second call replaces the first.
        // After creation, each call adds another child to the frame.
        if (null != this.bottomContent) {
            this.bottomContent.addView(contentView);
        } else {
            this.bottomContentView = contentView;
        }
    }

    public void setBottomContentView(int view) {
        if (null != this.bottomContent) {
            View inflate = LayoutInflater.from(getContext()).inflate(view, this.bottomContent, false);
            this.bottomContent.addView(inflate);
        } else {
            // bottomContent is still null here, so the layout is inflated without a parent and
            // stored until onCreate attaches it.
            this.bottomContentView = LayoutInflater.from(getContext()).inflate(view, this.bottomContent);
        }
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Zero decor padding lets the content span the full window width. On API 28 and up, the
        // window may also extend into short-edge display cutouts.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
