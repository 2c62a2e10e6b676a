/*
 * Shows a full-width bottom dialog that asks the user to accept a user agreement and a privacy
 * policy. Each of four views forwards its click to an optional callback and then records the click
 * for analytics tracking. Agree and disagree dismiss the dialog before notifying the host, while
 * the two document views leave it open. The back key and outside taps cannot close it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

public class UserAgreementAndPrivacyPolicyDialog extends Dialog {

    private View userAgreement;
    private View privacyPolicy;

    private View agree;
    private View disagree;

    private UserAgreementAndPrivacyPolicyCallback callback;

    public UserAgreementAndPrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.bottomAlert);
    }

    public UserAgreementAndPrivacyPolicyDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.bottomAlert);
    }

    /**
     * Passes the cancel flag and listener to Dialog without the bottomAlert style. onCreate later
     * calls setCancelable(false), which replaces that flag.
     */
    public UserAgreementAndPrivacyPolicyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.layout_dialog_user_agreemant_and_privacy_policy);
        userAgreement = findViewById(R.id.user_agreement);
        privacyPolicy = findViewById(R.id.privacy_policy);
        agree = findViewById(R.id.agree);
        disagree = findViewById(R.id.disagree);

        // The document links do not dismiss, so the dialog is still showing when the host returns
        // from displaying the text.
        userAgreement.setOnClickListener(v -> {
            if (callback != null) {
                callback.userAgreement();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        privacyPolicy.setOnClickListener(v -> {
            if (callback != null) {
                callback.privacyPolicy();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Dismisses before notifying, so the host sees the dialog already closed.
        agree.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.agree();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        disagree.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.disAgree();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Only agree and disagree can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The callback is read at click time, so it can be set before or after show(). With none set,
     * agree and disagree still dismiss.
     */
    public void setCallback(UserAgreementAndPrivacyPolicyCallback callback) {
        this.callback = callback;
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 允许窗口延伸至刘海区
            }
        }

        // Anchored to the bottom edge at full width, with height taken from the content.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
    }

    public interface UserAgreementAndPrivacyPolicyCallback {
        void userAgreement();
        void privacyPolicy();
        void agree();
        void disAgree();
    }
}
