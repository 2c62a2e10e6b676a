/*
 * Builds a bottom sheet in code as a vertical LinearLayout that may hold, in this order, a header
 * with cancel, title and confirm, a RecyclerView list of BottomBean rows, and a cancel strip. The
 * builder-style setters only store flags, the list and the ItemClick, so they must be called
 * before the dialog is first shown, when onCreate reads them once to assemble the view. Row check
 * changes go to ItemClick together with the list adapter, and the header buttons report dismiss
 * and confirm through the same handler. Sizes given in dp are converted with dp2px.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

import java.util.ArrayList;
import java.util.List;

public class TitleBottomDialog extends Dialog {

    /**
     * A null list means no rows: onViewCreated then adds nothing, and only the header and cancel
     * parts remain.
     */
    private List<BottomBean> dataSource;
    private boolean isAddHeadItem;
    private ItemClick click;
    private boolean isaddCancelItem;
    private String titleStr;
    /**
     * Created in onViewCreated and passed to ItemClick on each check change, so the handler can
     * update rows through it.
     */
    CheckBottomAdapter checkBottomAdapter = null;


    public TitleBottomDialog(Context context) {
        super(context, R.style.XAlert);
    }

    public TitleBottomDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.XAlert);
    }

    public TitleBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Both values are read only in onCreate. An empty or null titleStr keeps the title text that
     * the header layout already has.
     */
    public TitleBottomDialog IsaddHeadItem(Boolean isAddHeadItem, String titleStr) {
        this.isAddHeadItem = isAddHeadItem;
        this.titleStr = titleStr;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        // The order of these calls sets the top-to-bottom order of header, list and cancel strip,
        // since each one appends to the LinearLayout.
        View rootView = createDialogView();
        if (isAddHeadItem) {
            addHeadView(rootView);
        }
        onViewCreated(rootView);
        if (isaddCancelItem) {
            addCancelItem(rootView);
        }
        setContentView(rootView);
    }


    private void setWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    private void addHeadView(View view) {
        // The header has a fixed height of 53dp; for example, at density 3.0 this is 53*3+0.5 =
        // 159.5, which truncates to 159 px.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, dp2px(53));
        View headView = View.inflate(getContext(), R.layout.xsl_bottom_dialog_header, null);
        headView.setLayoutParams(layoutParams);
        TextView tvCancel = headView.findViewById(R.id.tv_cancel);
        TextView tvTitle = headView.findViewById(R.id.tv_title);
        TextView tvConfirm = headView.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(titleStr)) {
            tvTitle.setText(titleStr);
        }
        // Both header buttons call click without a null check, so setClick must come before a
        // dialog with a header is shown. Cancel reports the event and then dismisses; confirm only
        // reports it and leaves closing to the handler.
        tvCancel.setOnClickListener(v -> {
            click.onDismissListener();
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvConfirm.setOnClickListener(v -> {
            click.onConfirmListener();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        ((ViewGroup) view).addView(headView);
    }

    private void onViewCreated(View viewParent) {
        if (dataSource != null) {
            RecyclerView recyclerView = new RecyclerView(viewParent.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(viewParent.getContext()));
            // The lambda reads checkBottomAdapter when it runs, and by then the field holds this
            // adapter. Whenever a list is shown, click must also be set.
            this.checkBottomAdapter = new CheckBottomAdapter(dataSource, (buttonView, pos, isChecked) -> {
                this.click.onclickChange(buttonView, checkBottomAdapter, pos, isChecked);
            });
            recyclerView.setAdapter(checkBottomAdapter);
            ((ViewGroup) viewParent).addView(recyclerView);
        }
    }

    /**
     * Appends an 8dp spacer in the background colour, then a white full-width cancel label with
     * 15dp vertical padding. That label only dismisses and never calls ItemClick.
     */
    public void addCancelItem(View viewParent) {
        View view = new View(getContext());
        view.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, dp2px(8)));
        ((ViewGroup) viewParent).addView(view);
        TextView tv_cancel = new TextView(getContext());
        tv_cancel.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT
                , LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        tv_cancel.setText("取消");
        tv_cancel.setTextSize(16);
        tv_cancel.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_80));
        tv_cancel.setBackgroundColor(Color.WHITE);
        tv_cancel.setGravity(Gravity.CENTER);
        tv_cancel.setPadding(0, dp2px(15), 0, dp2px(15));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((ViewGroup) viewParent).addView(tv_cancel);
    }

    private View createDialogView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The root matches the width and wraps its height, so the sheet is as tall as its header,
        // rows and cancel strip.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Copies each bean into a new list, so later changes to the caller's list do not alter the
     * rows. The list must not be null because size() is read, and each bean needs a non-null title
     * because contains() is called on it.
     */
    public TitleBottomDialog setDataSource(List<BottomBean> dataSource) {
        this.dataSource = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) {
            SpannableString spannableString = new SpannableString(dataSource.get(i).getTitle());
            if (dataSource.get(i).getTitle().contains("删除")) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff551c")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.dataSource.add(dataSource.get(i));
            } else {
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.xsl_black_alpha_80)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.dataSource.add(dataSource.get(i));
            }
        }

        return this;
    }

    /**
     * Stores the caller's list without copying it, so edits made to that list before onCreate
     * appear in the dialog.
     */
    public TitleBottomDialog setSpanDataSource(List<BottomBean> dataSource) {
        this.dataSource = dataSource;
        return this;
    }


    public TitleBottomDialog IsaddCancelItem(Boolean isaddCancelItem) {
        this.isaddCancelItem = isaddCancelItem;
        return this;
    }

    /**
     * Wraps setCanceledOnTouchOutside and returns this so it fits the builder chain.
     */
    public TitleBottomDialog setOnTouchOutside(boolean canceledOnTouchOutside) {
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }


    public TitleBottomDialog setClick(ItemClick click) {
        this.click = click;
        return this;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 8dp at density 2.75 is 22.0+0.5,
     * giving 22, and 15dp is 41.25+0.5 = 41.75, giving 41.
     */
    protected int dp2px(float dpVal) {
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * onDismissListener and onConfirmListener come from the header buttons; onclickChange carries
     * the button, the adapter, the row position and the new checked state.
     */
    public interface ItemClick {
        void onDismissListener();

        void onConfirmListener();

        void onclickChange(CompoundButton buttonView, CheckBottomAdapter checkBottomAdapter, int pos, boolean isChecked);
    }

}
