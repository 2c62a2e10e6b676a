/*
 * Screen for binding a mobile number to the signed-in account, or for replacing the number already
 * bound. The user enters a number, requests an SMS code through the countdown button, and submits
 * with the account password. Submission checks the fields in order, then sends an add request or
 * an update request, chosen by whether a mobile account is already stored in
 * NewUserInfoSharedPreference. On success the stored mobile is updated, RESULT_OK is set and the
 * screen closes. When the screen is opened from the login screen, the password comes from the
 * intent and is not typed.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.models.update.AccountInfo;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.CountDownButton;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 修改绑定手机页面
 */
public class MobileBindingActivity extends UserCenterBaseActivity {
  /**
   * Extra that marks a launch from the login screen. The check in onResume needs the extra's value
   * to equal this same string, so the extra being present is not enough.
   */
  public static final String INTENT_FROM_LOGIN = "fromLogin";
  public static final String INTENT_PASSWORD = "passWord";
  public static final String INTENT_MOBILE = "Mobile";
  
  private Context context;
  private EditText userMobile;
  private EditText authCode;
  private EditText userPassword;
  private CountDownButton getAuthCode;
  private Button submit;
  private RelativeLayout passwordLayout;
  
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    initView();
    initListener();
  }
  
  @Override protected void onResume() {
    super.onResume();
    Intent intent = getIntent();
    // Prefill only when the field is empty, so a number typed before the activity was paused is
    // not overwritten by the intent extra on every resume.
    if (userMobile != null && userMobile.getText().toString().trim().length() == 0) {
      String mobile = intent.getStringExtra(INTENT_MOBILE);
      userMobile.setText(mobile);
    }
    String intentSource = intent.getStringExtra(INTENT_FROM_LOGIN);
    if (intentSource != null && INTENT_FROM_LOGIN.equals(intentSource)) {//从登录页面跳转过来
      // From login the password row is hidden but still filled from the intent, so the password
      // check in onBindingMobileEvent reads this value instead of user input.
      passwordLayout.setVisibility(View.GONE);
      userPassword.setText(intent.getStringExtra(INTENT_PASSWORD));
    } else {
      passwordLayout.setVisibility(View.VISIBLE);
    }
  }
  
  @Override public void setContentView() {
    setContentView(R.layout.activity_mobile_binding);
  }
  
  private void initView() {
    userMobile = (EditText) findViewById(R.id.user_mobile_binding_mobile);
    authCode = (EditText) findViewById(R.id.user_mobile_binding_auth_code);
    userPassword = (EditText) findViewById(R.id.user_mobile_binding_password);
    getAuthCode = (CountDownButton) findViewById(R.id.user_mobile_binding_mobile_get_auth_code);
    submit = (Button) findViewById(R.id.user_mobile_binding_submit);
    passwordLayout =
        (RelativeLayout) findViewById(R.id.user_mobile_binding_password_layout);
    titleBar.setTitle(getString(R.string.user_center_user_info_manager_mobile_bind));
    // Type tag handed to the countdown button; this screen uses "modify_bind", while the register
    // screen uses "register".
    getAuthCode.setType("modify_bind");
    editTextRequestFocus(userMobile);
  }
  
  private void initListener() {
    // 获取验证码回调
    getAuthCode.setCallBack(new CountDownButton.CallBack() {
      // Called by the countdown button to get the number that receives the code. An invalid number
      // shows an alert, moves focus back to the field and returns null instead of a number.
      @Override public String getTelephone() {
        String telephone = userMobile.getText().toString().trim();
        if (!PatternUtil.checkTelPhone(telephone)) {
          showAlert(MobileBindingActivity.this,
              getString(R.string.user_center_phone_length_tip));
          editTextRequestFocus(userMobile);
          return null;
        } else {
          telephone = userMobile.getText().toString().trim();
          return telephone;
        }
      }
    });
    submit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBindingMobileEvent();
      }
    });
    // Pressing Done on the keyboard in the password field submits exactly like the submit button.
    userPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onBindingMobileEvent();
          return true;
        }
        return false;
      }
    });
  
    titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
      @Override public void rightClick() {
    
      }
    
      @Override public void leftClick() {
        MobileBindingActivity.this.finish();
      }
    });
  }
  
  /**
   * 显示弹出框
   *
   * @param msg 弹出框内容
   */
  public void showAlert(Context context, String msg) {
    new UserCenterDialog().showCommonDialog(
        context, getString(R.string.user_center_dialog_tips), msg,
        "", getString(R.string.user_center_dialog_confirm));
  }
  
  private void editTextRequestFocus(EditText et) {
    et.setFocusable(true);
    et.setFocusableInTouchMode(true);
    et.requestFocus();
  }
  
  /**
   * 提交按钮点击事件
   */
  private void onBindingMobileEvent() {
    // Checks run in order: mobile format, then a non-empty code, then password length. The first
    // failing check focuses its field, shows its alert and stops, so each tap shows at most one
    // message.
    String mobile = userMobile.getText().toString().trim();
    if (!PatternUtil.checkTelPhone(mobile)) {
      editTextRequestFocus(userMobile);
      showAlert(this, getString(R.string.user_center_phone_length_tip));
      return;
    }
    String authCodeStr = authCode.getText().toString().trim();
    if (authCodeStr.length() == 0) {
      editTextRequestFocus(authCode);
      showAlert(this, getString(R.string.user_center_check_verification_code));
      return;
    }
    String password = userPassword.getText().toString().trim();
    if (!PatternUtil.checkPasswordLength(password)) {
      editTextRequestFocus(userPassword);
      showAlert(this, getString(R.string.user_center_edit_bind_password_invalid));
      return;
    }
    // Submit is disabled before the request so repeated taps cannot send duplicate requests. The
    // success callback and onRequestError both turn it back on.
    submit.setClickable(false);
    doBindingMobile(mobile, authCodeStr, password);
  }
  
  private void doBindingMobile(final String mobile, String verification, String password) {
    ProgressDialogWrapper.showLoading(context);
    Observable<NewBaseJsonResult> observable;
    // The stored mobile account picks the request. A non-blank value means a number is already
    // bound and is replaced through updateAccountInfo. A blank value means a first binding through
    // addAccountInfo.
    String oldAccount =
        NewUserInfoSharedPreference.getAccountByType(context, Account.Type.MOBILE);
    if (StringUtil.isNotBlank(oldAccount)) {
      observable =
          UserCenterHttpClient.getUserAccountServiceInstance(context)
              .updateAccountInfo(
                  Account.Type.MOBILE.toString(),
                  getAccountInfo(mobile, verification, password, oldAccount));
    } else {
      observable =
          UserCenterHttpClient.getUserAccountServiceInstance(context)
              .addAccountInfo(Account.Type.MOBILE.toString(),
                  getAccountInfo(mobile, verification, password, oldAccount));
    }
  
    // The operator reduces the response to a Boolean. The request runs on the io scheduler and the
    // callbacks run on the main thread, where views may be touched.
    Subscription subscription =
        observable.lift(new UserCenterHttpResponseWithoutDataOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
              @Override public void call(Boolean aBoolean) {
                ProgressDialogWrapper.dismissLoading();
                submit.setClickable(true);
                // Keeps the cached mobile account in step with the server, so the next binding
                // from this screen takes the update path.
                NewUserInfoSharedPreference.updateAccount(context, mobile, Account.Type.MOBILE);
                Toast.makeText(MobileBindingActivity.this,
                    getString(R.string.user_center_accout_bind_success),
                    Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
              }
            }, new DefaultErrorHandler(context, new DefaultErrorHandler.OnErrorAction() {
              @Override public void onRequestError() {
                submit.setClickable(true);
              }
            }));
    
    addSubscription(subscription);
  }
  
  private AccountInfo getAccountInfo(String mobile, String verification, String password,
      String oldAccount) {
    AccountInfo accountInfo = new AccountInfo();
    // Repeats the stored-account test from doBindingMobile on the same value. A first binding
    // sends the new number as the account. Otherwise the old number is the account and replace
    // carries the new one: old A and new B give account A, replace B.
    if (StringUtil.isBlank(oldAccount)) {
      accountInfo.setAccount(mobile);
    } else {
      accountInfo.setAccount(oldAccount);
      accountInfo.setReplace(mobile);//替换账号
    }
    accountInfo.setCaptchaType(CaptchaType.SMS);
    accountInfo.setCode(verification);
    accountInfo.setPassword(password);
    return accountInfo;
  }
  
  /**
   * A back press that is the first down event, with no repeats, finishes the screen; the event is
   * then still passed on to the superclass.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN
        && event.getRepeatCount() == 0) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }
}
