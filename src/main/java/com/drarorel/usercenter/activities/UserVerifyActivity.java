/*
 * Runs a screen where the user enters a mobile number and an auth code. The CountDownButton asks
 * the activity for the number through a callback. That callback checks the number with PatternUtil
 * and shows an alert when it fails. The submit button runs the same phone check plus a non-empty
 * check on the code, then disables itself. The title bar's left button and the hardware back key
 * both finish the activity.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.views.CountDownButton;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UserVerifyActivity extends UserCenterBaseActivity {
    private CountDownButton getAuthCode;
    private EditText userMobile;
    private EditText userAuthCode;
    private Button submit;
    /**
     * Holds this activity so the anonymous callbacks can pass it to showAlert.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initListener attaches listeners to the views that initView looks up, so this order must
        // hold or those fields are still null.
        initView();
        initListener();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_user_verify);
    }

    private void initView() {
        getAuthCode = (CountDownButton) findViewById(R.id.user_verify_mobile_get_auth_code);
        userMobile = (EditText) findViewById(R.id.user_verify_mobile);
        userAuthCode = (EditText) findViewById(R.id.user_verify_auth_code);
        submit = (Button) findViewById(R.id.user_verify_submit);
        titleBar.setTitle("用户激活");
    }

    private void initListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindingMobileEvent();
                // Reports the click to the Sensors analytics helper after the handler has run.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        getAuthCode.setCallBack(new CountDownButton.CallBack() {
            @Override
            public String getTelephone() {
                // Returns the trimmed number when it passes the check. Otherwise it alerts, moves
                // focus to the field and returns null, so an empty field hands the button no
                // number.
                if (!PatternUtil.checkTelPhone(userMobile.getText().toString().trim())) {
                    showAlert(context, getString(R.string.user_center_phone_length_tip));
                    editTextRequestFocus(userMobile);
                    return null;
                }
                return userMobile.getText().toString().trim();
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts; held-key repeats (repeat count above
        // zero) and the up event go to super alone.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new dialog on each call, with the tips title, the given message and the confirm
     * label.
     */
    public void showAlert(Context context, String msg) {
        UserCenterDialog userCenterDialog = new UserCenterDialog();
        userCenterDialog.showCommonDialog(context, getString(R.string.user_center_dialog_tips), msg, "",
                getString(R.string.user_center_dialog_confirm));
    }

    /**
     * Makes {@code editText} focusable and requests focus for it.
     */
    private void editTextRequestFocus(EditText editText) {
        editText.setFocusable(true);
        // In touch mode, requestFocus fails on a view that is not focusable in touch mode, so both
        // flags are set first.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Checks in a fixed order: phone first, then auth code. The first failure focuses that field,
     * shows its own message and returns. Only when both pass is the submit button made
     * unclickable, which blocks repeat taps.
     */
    private void onBindingMobileEvent() {

        if (!PatternUtil.checkTelPhone(userMobile.getText().toString().trim())) {
            editTextRequestFocus(userMobile);
            showAlert(this, getString(R.string.user_center_phone_length_tip));
            return;
        }
        if (userAuthCode.getText().toString().trim().length() == 0) {
            editTextRequestFocus(userAuthCode);
            showAlert(this, getString(R.string.user_center_check_verification_code));
            return;
        }
        submit.setClickable(false);
    }
}
