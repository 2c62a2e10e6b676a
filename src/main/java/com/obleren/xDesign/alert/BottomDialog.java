/*
 * A bottom dialog that lists text items as tappable rows, optionally followed by a separate cancel
 * row, all built in code inside a vertical LinearLayout. Callers set it up with chained setters
 * before it is shown: setDataSource or setSpanDataSource supplies the rows, IsaddCancelItem adds
 * the cancel row, and the two setClick overloads register callbacks. onCreate reads that state to
 * build the view, so rows set after creation do not appear. Tapping a row reports its index to
 * ItemClick and dismisses; the cancel row dismisses and then calls CloseClick.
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
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹窗
 */
public class BottomDialog extends Dialog {

    private List<SpannableString> dataSource;
    private ItemClick click;
    private CloseClick closeClick;
    /**
     * Read only in onCreate, where it decides whether addCancelItem runs.
     */
    private boolean isaddCancelItem;

    public BottomDialog(@NonNull Context context) {
        super(context, R.style.XAlert);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.XAlert);
    }

    public BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        View dialogView = createDialogView();
        // Rows are added before the cancel item so the cancel row ends the list, and the whole
        // tree is built before setContentView installs it.
        onViewCreated(dialogView);
        if (isaddCancelItem) {
            addCancelItem(dialogView);
        }
        setContentView(dialogView);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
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

    private void onViewCreated(View dialogView) {
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no data source, the dialog shows only the optional cancel row.
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(layoutParams);
                textView.setText(dataSource.get(i));
                textView.setTextSize(16);
                textView.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_80));
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(Color.WHITE);
                textView.setPadding(0, dp2px(15), 0, dp2px(15));
                // The index is copied into a final local so each listener keeps the position of
                // its own row rather than the loop variable.
                final Integer position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (click != null) {
                            // The callback runs before dismiss and gets the zero-based index into
                            // the list passed to the data setter.
                            click.onclick(position);
                        }
                        dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                ((ViewGroup) dialogView).addView(textView);
                // i is below size on every pass, so a 1dp divider is added after each row, the
                // last one included.
                if (i < dataSource.size()) {
                    View divider = new View(getContext());
                    divider.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
                    divider.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(1)));
                    ((ViewGroup) dialogView).addView(divider);
                }
            }
        }
    }

    /**
     * Appends an 8dp gap in the container color and a fixed 取消 row. Tapping it dismisses first and
     * only then calls closeClick, the reverse of the item rows.
     */
    public void addCancelItem(View dialogView) {
        View divider = new View(getContext());
        divider.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        divider.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
        ((ViewGroup) dialogView).addView(divider);
        TextView cancel = new TextView(getContext());
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setLayoutParams(layoutParams);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_80));
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dp2px(15), 0, dp2px(15));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeClick != null) {
                    closeClick.close();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((ViewGroup) dialogView).addView(cancel);
    }

    private View createDialogView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    public BottomDialog setDataSource(List<String> dataSource) {
        // Each call replaces the list with new SpannableStrings; a null list throws here, since
        // size() is called on it.
        this.dataSource = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) {
            SpannableString spannableString = new SpannableString(dataSource.get(i));
            // Items containing 删除 get a fixed color span; every other item gets xsl_black_alpha_80
            // across its whole length.
            if (dataSource.get(i).contains("删除")) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff551c")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.xsl_black_alpha_80)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.dataSource.add(spannableString);
        }
        return this;
    }

    public BottomDialog setSpanDataSource(List<SpannableString> dataSource) {
        // The given list is kept as is, so spans set by the caller show unchanged, and edits to
        // the list before creation are seen.
        this.dataSource = dataSource;
        return this;
    }

    /**
     * A null Boolean throws when it is unboxed into the primitive field.
     */
    public BottomDialog IsaddCancelItem(Boolean isaddCancelItem) {
        this.isaddCancelItem = isaddCancelItem;
        return this;
    }

    public BottomDialog setOnTouchOutside(boolean value) {
        // Delegates to Dialog.setCanceledOnTouchOutside and returns this for chaining.
        setCanceledOnTouchOutside(value);
        return this;
    }

    public BottomDialog setClick(ItemClick click) {
        this.click = click;
        return this;
    }

    /**
     * This is overloaded with setClick(ItemClick); a lambda picks the overload by its parameter
     * count: one for a row index, none for the cancel row.
     */
    public BottomDialog setClick(CloseClick closeClick) {
        this.closeClick = closeClick;
        return this;
    }

    protected int dp2px(float dp) {
        // Rounds dp to the nearest pixel by adding 0.5 before truncation; for example, 15dp at
        // density 2.75 gives 41.25 + 0.5, truncated to 41.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface ItemClick {
        void onclick(int postion);
    }

    public interface CloseClick {
        void close();
    }
}
