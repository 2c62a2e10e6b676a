/*
 * Collects a line of text in a bottom-anchored input sheet with a live character counter, a
 * confirm button and a cancel button. Each setter stores its value and, once onCreate has bound
 * the views, also applies it directly, so setters work before or after show. Confirm enforces
 * minLength and passes the text to Callback before dismissing. The cancel button and the back key
 * both cancel, and every dismissal first hides the soft keyboard.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;
import com.obleren.xDesign.XToast;

public class BottomInputDialog extends Dialog {
    private Callback callback;
    private KeyBackEditText etInput;
    private TextView btnFillBlank;
    private TextView textNum;
    private TextView tvCancel;
    private int[] themeColor;
    /**
     * Default limits: up to 60 characters and no minimum.
     */
    private int maxLength = 60;
    private int minLength = 0;
    private String text, hint;

    public BottomInputDialog(Context context) {
        super(context, R.style.inputDialog);
    }

    public BottomInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.layout_input);
        etInput = findViewById(R.id.et_answer);
        btnFillBlank = findViewById(R.id.btn_fill_blank);
        textNum = findViewById(R.id.text_num);
        tvCancel = findViewById(R.id.tv_cancel);
        // The button takes the last entry of the theme array; with two colors, index 1 is used.
        if (themeColor != null && themeColor.length > 0) {
            btnFillBlank.setTextColor(themeColor[themeColor.length - 1]);
        }
        btnFillBlank.setOnClickListener(v -> {
            // Text shorter than minLength keeps the dialog open with a toast; with min 5, "abc"
            // (length 3) is rejected and the callback is not called.
            if (etInput.getText().toString().length() < minLength) {
                XToast.makeText(getContext(), "填写内容不少于" + minLength + "个字符").show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (callback != null) {
                callback.confirm(etInput.getText().toString());
            }
            // dismiss runs after the callback, so the dialog is still showing while the callback
            // runs.
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvCancel.setOnClickListener(v -> {
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // KeyBackEditText catches the back key before the keyboard handles it, so one press
        // cancels the whole dialog instead of only closing the keyboard.
        etInput.setListener(() -> {

            cancel();
        });

        // The filter is installed before the preset text is applied, so a preset longer than
        // maxLength is cut to maxLength characters.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (!TextUtils.isEmpty(text)) {
            etInput.setText(text);
            etInput.setSelection(etInput.getText().length());
            // The watcher is added below, so this prefill does not trigger it and the counter is
            // set by hand; "hello" with max 60 gives "5/60".
            textNum.setText(etInput.getText().length() + "/" + maxLength);
        }
        if (!TextUtils.isEmpty(hint)) {
            etInput.setHint(hint);
        }
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textNum.setText(s.length() + "/" + maxLength);
            }
        });
        // Sets the counter even without preset text, showing "0/60" at the defaults.
        textNum.setText(etInput.getText().length() + "/" + maxLength);
        // The keyboard is requested only if the field actually took focus.
        boolean isRequest = etInput.requestFocus();
        if (isRequest) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void dismiss() {
        // cancel() also ends up here, so the back key and the cancel button hide the keyboard too;
        // etInput is null if the dialog is dismissed before onCreate, and then only the dialog
        // closes.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etInput != null) {
            inputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
        super.dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setThemeColor(int[] themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Before onCreate only the value is stored; afterwards it replaces the field content, the
     * cursor moves to the end and the watcher updates the counter.
     */
    public void setText(String text) {
        this.text = text;
        if (etInput != null) {
            etInput.setText(text);
            etInput.setSelection(etInput.getText().length());
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (etInput != null) {
            etInput.setHint(hint);
        }
    }

    /**
     * min is checked only on confirm, while max becomes a length filter that replaces all existing
     * filters; with min above max, no text can pass confirm.
     */
    public void setRange(int min, int max) {
        this.maxLength = max;
        this.minLength = min;
        if (etInput != null) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (textNum != null) {
            // textNum and etInput are bound together in onCreate, so a non-null textNum means
            // etInput is set as well.
            textNum.setText(etInput.getText().length() + "/" + maxLength);
        }
    }

    /**
     * 设置Dialog的Window属性
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 支持圆角，切勿删除
            window.getDecorView().setClipToOutline(true);
            // 适配全面屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        // 在底部，宽度撑满
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * confirm receives the full field text, and only after the minimum-length check passes.
     */
    public interface Callback {
        void confirm(String content);
    }
}
