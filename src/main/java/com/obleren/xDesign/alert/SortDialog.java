/*
 * Offers a bottom sheet for choosing a sort field (update time or creation time) and a direction
 * (ascending or descending), and reports each change to a SortCallback. The state is held in two
 * string fields, time and sort, which start at UPDATE_TIME and DESC. The row click handlers and
 * the setters change these fields and call initView, which repaints the labels from them. Setters
 * may be called before the dialog is shown: initView returns early while the views are unbound,
 * and onCreate runs it once the layout exists.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

/**
 * 排序框
 * 1. 默认选中updateTime和desc
 */
public class SortDialog extends Dialog {

    /**
     * These strings are the values passed to SortCallback.sort and accepted by the setters.
     * initView treats any time other than CREATE_TIME as update time, and any sort other than ASC
     * as descending.
     */
    public static final String SORT_ASC = "ASC";
    public static final String SORT_DESC = "DESC";
    public static final String TIME_UPDATE = "UPDATE_TIME";
    public static final String TIME_CREATE = "CREATE_TIME";

    private String time = TIME_UPDATE;
    private String sort = SORT_DESC;

    private View llUpdate;
    private View llCreate;
    private SortCallback callback;
    private TextView tvUpdate;
    private TextView tvCreate;
    private TextView tvUpdateSort;
    private TextView tvCreateSort;
    private TextView close;

    public SortDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.XAlert);
    }

    protected SortDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SortDialog(@NonNull Context context) {
        this(context, R.style.XAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.layout_dialog_sort);
        llUpdate = findViewById(R.id.ll_update);
        llCreate = findViewById(R.id.ll_create);
        tvUpdate = findViewById(R.id.tv_update);
        tvCreate = findViewById(R.id.tv_create);
        tvUpdateSort = findViewById(R.id.tv_update_sort);
        tvCreateSort = findViewById(R.id.tv_create_sort);
        close = findViewById(R.id.close);
        initView();
        setListener();
        setCanceledOnTouchOutside(true);

    }

    /**
     * Each handler repaints before it notifies, so the callback runs after the labels already show
     * the new state.
     */
    private void setListener() {
        close.setOnClickListener(v -> {
            dismiss();
            if (callback != null) { callback.close(); }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Tapping the inactive field switches to it with DESC, and tapping the active field flips
        // the direction. Example: from UPDATE_TIME/DESC, a tap on the update row gives
        // UPDATE_TIME/ASC, then a tap on the creation row gives CREATE_TIME/DESC.
        llUpdate.setOnClickListener(v -> {
            if (TIME_CREATE.equals(time)) {
                time = TIME_UPDATE;
                sort = SORT_DESC;
            } else {
                sort = SORT_ASC.equals(sort) ? SORT_DESC : SORT_ASC;
            }
            initView();

            if (callback != null) { callback.sort(time, sort); }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Mirrors the update row: leaving UPDATE_TIME resets the direction to DESC, and any other
        // current time toggles the direction instead.
        llCreate.setOnClickListener(v -> {
            if (TIME_UPDATE.equals(time)) {
                time = TIME_CREATE;
                sort = SORT_DESC;
            } else {
                sort = SORT_ASC.equals(sort) ? SORT_DESC : SORT_ASC;
            }
            initView();

            if (callback != null) { callback.sort(time, sort); }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Returns this so the call can be chained with the setters before show.
     */
    public SortDialog setCallback(SortCallback callback) {
        this.callback = callback;
        return this;
    }



    /**
     * The value is not checked; anything other than CREATE_TIME is painted as update time.
     */
    public SortDialog setTime(String time) {
        this.time = time;
        initView();
        return this;
    }

    public SortDialog setSort(String sort) {
        this.sort = sort;
        initView();
        return this;
    }

    /**
     * Sets both fields and then repaints once.
     */
    public SortDialog setSort(String time, String sort) {
        this.time = time;
        this.sort = sort;
        initView();
        return this;
    }

    /**
     * Views are bound in onCreate; before that this returns, and onCreate repaints later. The
     * selected field gets the main colour and a visible direction label, while the other field
     * gets the t1 colour and its label is hidden. ASC selects the ascending text and icon; any
     * other value selects the descending ones.
     */
    private void initView() {

        if (llCreate == null || llUpdate == null) { return; }
        if (TIME_CREATE.equals(time)) {
            tvCreate.setTextColor(getContext().getResources().getColor(R.color.xsl_main));
            tvUpdate.setTextColor(getContext().getResources().getColor(R.color.xsl_text_t1));
            tvCreateSort.setVisibility(View.VISIBLE);
            tvUpdateSort.setVisibility(View.GONE);
            tvCreateSort.setText(SORT_ASC.equals(sort) ? "最远优先" : "最近优先");
            tvCreateSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    SORT_ASC.equals(sort) ? R.drawable.xsl_sort_asc : R.drawable.xsl_sort_desc, 0);
        } else {
            tvUpdate.setTextColor(getContext().getResources().getColor(R.color.xsl_main));
            tvCreate.setTextColor(getContext().getResources().getColor(R.color.xsl_text_t1));
            tvUpdateSort.setVisibility(View.VISIBLE);
            tvCreateSort.setVisibility(View.GONE);
            tvUpdateSort.setText(SORT_ASC.equals(sort) ? "最远优先" : "最近优先");
            tvUpdateSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    SORT_ASC.equals(sort) ? R.drawable.xsl_sort_asc : R.drawable.xsl_sort_desc, 0);
        }
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Outline clipping needs API 21; from API 28 the window may also extend into a display
        // cutout on the short edges.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        // Anchors the window to the bottom of the screen at full width, with the height wrapping
        // the layout.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }



    /**
     * 排序回调
     */
    public interface SortCallback {
        /**
         * callback
         * @param time UPDATE_TIME, CREATE_TIME
         * @param sort ASC, DESC
         */
        void sort(String time, String sort);

        /**
         * 点击close 的回调
         */
        void close();

    }

}
