package com.drarorel.dossier.views.floatinglabeledittext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input with a label: while the input is empty the label stands in it as the hint; once text
 * is typed the label floats above it. Each change of the text is reported to the
 * EditTextListener.
 */
public class FloatingLabelEditText extends LinearLayout {

    /** Told after every change of the input's text. */
    public interface EditTextListener {
        void onTextChanged(FloatingLabelEditText floatingLabelEditText);
    }

    private final TextView label;
    private final EditText inputWidget;
    private CharSequence labelText = "";
    private EditTextListener editTextListener;

    public FloatingLabelEditText(Context context) {
        this(context, null);
    }

    public FloatingLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.GRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputWidget = new EditText(context);
        addView(inputWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputWidget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabel();
                if (editTextListener != null) {
                    editTextListener.onTextChanged(FloatingLabelEditText.this);
                }
            }
        });
        updateLabel();
    }

    private void updateLabel() {
        boolean empty = inputWidget.getText().length() == 0;
        label.setText(labelText);
        label.setVisibility(empty ? INVISIBLE : VISIBLE);
        inputWidget.setHint(empty ? labelText : null);
    }

    public void setLabelText(CharSequence text) {
        labelText = text == null ? "" : text;
        updateLabel();
    }

    public EditText getInputWidget() {
        return inputWidget;
    }

    public Editable getInputWidgetText() {
        return inputWidget.getText();
    }

    public void setInputWidgetText(CharSequence text) {
        inputWidget.setText(text);
    }

    public int getSelectionStart() {
        return inputWidget.getSelectionStart();
    }

    /** The length of the input's text. */
    public int length() {
        return inputWidget.length();
    }

    public void append(CharSequence text) {
        inputWidget.append(text);
    }

    public void setInputWidgetInputType(int type) {
        inputWidget.setInputType(type);
    }

    public void setInputWidgetKeyListener(KeyListener keyListener) {
        inputWidget.setKeyListener(keyListener);
    }

    public void setInputWidgetTextColor(int color) {
        inputWidget.setTextColor(color);
    }

    public void setInputWidgetTextSize(float size) {
        inputWidget.setTextSize(size);
    }

    public void setLineSpacingExtra(float extra) {
        inputWidget.setLineSpacing(extra, 1f);
    }

    public void setSingleLine(boolean singleLine) {
        inputWidget.setSingleLine(singleLine);
    }

    public void addInputWidgetTextChangedListener(TextWatcher watcher) {
        inputWidget.addTextChangedListener(watcher);
    }

    public void setEditTextListener(EditTextListener listener) {
        this.editTextListener = listener;
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return inputWidget.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean hasFocus() {
        return inputWidget.hasFocus();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        inputWidget.setOnClickListener(l);
    }
}
