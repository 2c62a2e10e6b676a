/*
 * Screen for changing the account password, built on UserCenterBaseActivity and its TitleBar. The
 * submit click reads both fields, and updatePassword checks them in order: the old password's
 * length, the new password's rules, then that the two differ. A warning dialog is shown for the
 * first rule broken. Only input passing all three checks reaches updatePasswordTask, which shows a
 * progress dialog and sends the request built by PasswordInfo; success toasts and finishes, and
 * errors go to DefaultErrorHandler. The back key, the title bar's left button and success all end
 * in finishActivity.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.update.PasswordInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends UserCenterBaseActivity {

    private Context context;

    private EditText oldPassword;
    private EditText newPassword;
    private Button passwordSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the activity itself for use inside the anonymous listeners and the static dialog
        // helpers.
        context = this;
        initView();
        initListener();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_updata_pass_word);
    }

    private void initView() {
        oldPassword = findViewById(R.id.update_password_old_password);
        newPassword = findViewById(R.id.update_password_new_password);
        passwordSubmit = findViewById(R.id.user_center_update_password_submit);
        // titleBar is assigned during the base onCreate, so initView must run only after
        // super.onCreate.
        titleBar.setTitle(getString(R.string.user_center_user_info_manager_update_password));
        // Focus is placed on the old-password field first, so the keyboard requested next opens
        // for it.
        oldPassword.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(oldPassword, InputMethodManager.SHOW_IMPLICIT);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void initListener() {
        passwordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPass = oldPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                // Arguments go new first, old second, matching updatePassword's parameter order.
                updatePassword(newPass,oldPass);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Replaces the listener the base onCreate registered; the left button still only finishes.
        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
            @Override
            public void leftClick() {
                finishActivity();
            }

            @Override
            public void rightClick() {

            }
        });
    }


    /**
     * 检查输入信息并修改密码
     */
    private void updatePassword(String newPassword, String oldPassword) {
        // The flag stays true only if no branch fires. Because of the else-if chain, only the
        // first failure is reported; e.g. a bad old password that also equals the new one shows
        // just the old-password warning.
        boolean flag = true;
        if (!PatternUtil.checkPasswordLength(oldPassword)) {
            showUpdatePasswordWarningDialog(getString(R.string.user_center_update_password_old_password_invalid));
            flag = false;
        } else if (!PatternUtil.checkPassword(newPassword)) {
            showUpdatePasswordWarningDialog(getString(R.string.user_center_update_password_new_password_invalid));
            flag = false;
        } else if (oldPassword.equals(newPassword)) {
            showUpdatePasswordWarningDialog(getString(R.string.user_center_update_password_equal));
            flag = false;
        }

        if (flag) {
            updatePasswordTask(newPassword, oldPassword);
        }
    }

    private void showUpdatePasswordWarningDialog(String warningMessage) {
        UserCenterDialog warningDialog = new UserCenterDialog();
        warningDialog.showWarningDialog(UpdatePasswordActivity.this, warningMessage);
    }

    /**
     * 修改密码
     */
    private void updatePasswordTask(String newPassword, String oldPassword) {
        // The loading shown here is dismissed in the success callback; the error path is handled
        // by DefaultErrorHandler.
        ProgressDialogWrapper.showLoading(context);
        addSubscription(UserCenterHttpClient.getUserAccountServiceInstance(context)
                .changePassword(PasswordInfo.assembleChangePasswordInfo(newPassword, oldPassword))
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean aBoolean) {
                                   ProgressDialogWrapper.dismissLoading();
                                   Toast.makeText(context, getString(R.string.user_center_update_password_success), Toast.LENGTH_SHORT).show();
                                   finishActivity();
                               }
                           }

                        , new DefaultErrorHandler(context)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as the title bar's left button, and returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void finishActivity() {
        finish();
    }
}
