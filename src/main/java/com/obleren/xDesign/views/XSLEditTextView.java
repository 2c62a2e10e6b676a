package com.obleren.xDesign.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports its whole text after every change to one listener.
 */
public class XSLEditTextView extends AppCompatEditText {

    public interface AfterTextChanged {
        void afterTextChanged(String s);
    }

    private AfterTextChanged afterTextChanged;

    public XSLEditTextView(Context context) {
        this(context, null);
    }

    public XSLEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (afterTextChanged != null) {
                    afterTextChanged.afterTextChanged(s.toString());
                }
            }
        });
    }

    public void setAfterTextChanged(AfterTextChanged afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }
}
