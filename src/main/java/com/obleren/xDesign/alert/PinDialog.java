/*
 * Shows a centred, full-width PIN entry dialog that passes each four-character entry to a CallBack
 * and also offers a forget action. onCreate inflates the layout, binds the views and registers the
 * dialog as the text listener of the PIN field, so afterTextChanged runs on each edit. The caller
 * responds to onPinCode through setProgressBar, setError and clearPinCode, which work on views
 * that exist only after onCreate has run. Closing goes through the overridden cancel, which hides
 * the keyboard first.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.obleren.xDesign.views.XSLEditTextView;

public class PinDialog extends Dialog implements XSLEditTextView.AfterTextChanged {
    /**
     * Each event passes the dialog itself, so the handler can update or dismiss it without keeping
     * its own reference.
     */
    public interface CallBack {
        void onPinCode(String pin, PinDialog pinDialog);

        void forget(PinDialog pinDialog);
    }


    /**
     * An entry counts as complete at this length; afterTextChanged tests for equality, so only
     * this exact count triggers the callback.
     */
    private static final int PIN_NUMBER = 4;
    private CallBack callBack;
    private View tvTitle;
    private View viewClose;
    private TextView tvError;
    private XSLEditTextView etPin;
    private TextView tvForget;
    private ProgressBar progressBar;

    public PinDialog(@NonNull Context context) {
        super(context, R.style.inputDialog);
    }

    /**
     * Uses the same inputDialog theme as the one-argument constructor; the remaining constructors
     * use the caller's arguments and leave callBack unset until setCallBack.
     */
    public PinDialog(@NonNull Context context, CallBack callBack) {
        super(context, R.style.inputDialog);
        this.callBack = callBack;
    }

    public PinDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PinDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.layout_dialog_pin);
        tvTitle = findViewById(R.id.tv_title);
        viewClose = findViewById(R.id.view_close);
        tvError = findViewById(R.id.tv_error);
        etPin = findViewById(R.id.et_pin);
        tvForget = findViewById(R.id.tv_forget);
        progressBar = findViewById(R.id.progress_bar);
        viewClose.setOnClickListener(v->{
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvForget.setOnClickListener(v->{
            if (callBack!=null){
                callBack.forget(this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        etPin.setAfterTextChanged(this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * An empty or null message hides the label with GONE, which removes its space; any other text
     * shows it. Call this only after onCreate, because tvError is bound there.
     */
    public void setError(String s){
        if (TextUtils.isEmpty(s)){
            tvError.setVisibility(View.GONE);
        }else {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(s);
        }
    }

    /**
     * true locks the dialog while a PIN is being checked: back and outside taps cannot cancel it,
     * and the field, close view and forget view are disabled. false reverses all of this and
     * reopens the keyboard on the PIN field.
     */
    public void setProgressBar(boolean b) {
        if (b){
            setCancelable(false);
            etPin.setEnabled(false);
            viewClose.setEnabled(false);
            tvForget.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
            etPin.setEnabled(true);
            KeyBoardUtils.showKeyBoard(etPin);
            viewClose.setEnabled(true);
            tvForget.setEnabled(true);
            setCancelable(true);
        }
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Outline clipping needs API 21; from API 28 the window may also extend into a display
        // cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        attributes.gravity = Gravity.CENTER;
        // -1 is MATCH_PARENT, so the window spans the full width while its height wraps the
        // content.
        attributes.width = -1;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public void clearPinCode(){
        // etPin stays null until onCreate, so a call before the dialog is first shown does
        // nothing.
        if (etPin!=null){
            etPin.setText("");
        }
    }

    @Override
    public void afterTextChanged(String s) {
        // An edit hides a visible error with INVISIBLE, which keeps the label's space so the
        // layout does not jump. setError with an empty message instead uses GONE.
        if (tvError.getVisibility() == View.VISIBLE){
            tvError.setVisibility(View.INVISIBLE);
        }
        // Example: typing 1, 12 and 123 makes no call; the fourth character makes s "1234" of
        // length 4 and onPinCode receives it. A longer entry does not call.
        if (callBack!=null && s.length()==PIN_NUMBER){
            callBack.onPinCode(s,this);
        }
    }

    @Override
    public void cancel() {
        // Hides the keyboard before the window closes; the null check covers cancel being called
        // before onCreate.
        if (etPin!=null){
            KeyBoardUtils.hideKeyBoard(etPin);
        }
        super.cancel();
    }
}
