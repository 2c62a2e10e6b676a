/*
 * A text field that intercepts the back key before the soft keyboard sees it and reports it to a
 * listener.
 */
package com.obleren.xDesign.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyBackEditText extends EditText {
    private KeyBackListener listener;

    public KeyBackEditText(Context context) {
        super(context);
    }

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(KeyBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Every back event, down or up, is consumed and reaches the listener, so the keyboard
        // never closes on back by itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onKeyBack();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    interface KeyBackListener {
        void onKeyBack();
    }
}
