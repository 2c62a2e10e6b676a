package com.welveza.ralphlib.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message dialog with one button (id 0) or two (ok id 0 on the left, cancel id 1); a press closes
 * it and reaches the listener.
 */
public class SuperDialog extends AlertDialog {
    private onDialogClickListener listener;

    public interface onDialogClickListener {
        void click(boolean isLeft, int id);
    }

    public SuperDialog(Context context) {
        super(context);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setButtonTexts(String... texts) {
        setButton(BUTTON_POSITIVE, texts[0], (d, w) -> click(true, 0));
        if (texts.length > 1) {
            setButton(BUTTON_NEGATIVE, texts[1], (d, w) -> click(false, 1));
        }
    }

    private void click(boolean isLeft, int id) {
        if (listener != null) {
            listener.click(isLeft, id);
        }
    }

    public void setListener(onDialogClickListener listener) {
        this.listener = listener;
    }
}
