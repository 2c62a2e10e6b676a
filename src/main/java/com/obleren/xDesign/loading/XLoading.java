package com.obleren.xDesign.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal loading indicator: a spinner with an optional label. Configure it, then show(); dismiss()
 * closes it. Cancellable by back press unless setCancellable(false).
 */
public class XLoading {

    private final Dialog dialog;
    private final TextView labelView;

    public XLoading(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        labelView = new TextView(context);
        labelView.setVisibility(View.GONE);
        layout.addView(labelView);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static XLoading create(Context context) {
        return new XLoading(context);
    }

    public XLoading setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    public XLoading setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public XLoading show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
