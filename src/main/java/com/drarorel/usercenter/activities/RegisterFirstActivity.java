/*
 * Registration step one: collects a mobile number, SMS code, password and an optional invite code,
 * checks them, and registers with automatic login. The countdown button's callback checks the
 * number and logs a tracking event before a code is requested. The code field logs another event
 * once six characters are typed. A successful request stores the account and the returned token,
 * posts an event on XSLRxBus so the login screen closes, opens RegisterSecondActivity with the
 * invite code, and finishes. Leaving with back asks for confirmation whenever any field holds
 * text.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.activities.webview.UserCenterWebViewActivity;
import com.drarorel.usercenter.models.register.RegisterInfo;
import com.drarorel.usercenter.network.ApiData;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.AccountSharedPreference;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.XSLRxBus;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.views.CountDownButton;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.welveza.statistics.Tracker;
import com.welveza.statistics.tools.ChannelUtil;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RegisterFirstActivity extends UserCenterBaseActivity
    implements View.OnClickListener, DefaultErrorHandler.OnErrorAction {
  private static final String TAG = "RegisterFirstActivity";
  /**
   * context
   */
  public Context context = null;
  /**
   * 电话号码输入框
   */
  private EditText telephoneEditText;
  /**
   * 短信验证码输入框
   */
  private EditText securityCodeEditText;
  /**
   * 密码输入框
   */
  private EditText passwordEditText;
  /**
   * 邀请码输入框
   */
  private EditText inviteCodeView;
  /**
   * 隐私条款内容文本提示view
   */
  private TextView privacyClauseView;
  /**
   * 注册按钮
   */
  private Button registerBtn;
  /**
   * The intent that launched this screen; FinishActivity hands it back as result data together
   * with RESULT_OK.
   */
  private Intent homeIntent;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    homeIntent = getIntent();
    initView();
    initListener();
  }
  
  @Override public void setContentView() {
    setContentView(R.layout.usercenter_register_first);
  }
  
  /**
   * 设置监听器
   */
  private void initListener() {
    securityCodeEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      
      @Override public void afterTextChanged(Editable s) {
        // Fires each time the content length becomes exactly 6, so deleting and retyping the sixth
        // character logs the event again; shorter or longer input is never tracked.
        if (null != s && 6 == s.length()) {
          trackInputVerificationCode(s);
        }
      }
    });
    
    passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onRegisterBtnEvent();
          return true;
        }
        return false;
      }
    });
    
    titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
      @Override public void rightClick() {
        
      }
      
      @Override public void leftClick() {
        RegisterFirstActivity.this.finish();
      }
    });
    privacyClauseView.setOnClickListener(this);
    registerBtn.setOnClickListener(this);
  }
  
  private void trackInputVerificationCode(Editable s) {
    // Tracking failures, such as a JSONException from put, are printed and swallowed so analytics
    // never interrupts typing. The mobile sent is whatever the number field holds at that moment,
    // which need not be the number the code was sent to.
    try {
      Tracker.getTracker(context).trackEvent("inputVerificationCode",
          new JSONObject()
              .put("mobile",
                  telephoneEditText.getText().toString().trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void trackRequestForVerificationCode() {
    try {
      Tracker.getTracker(context).trackEvent("requestVerificationCode",
          new JSONObject().put("mobile",
              telephoneEditText.getText().toString().trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void initView() {
    telephoneEditText = (EditText) findViewById(R.id.register_main_txt_telephone);
    telephoneEditText.setFocusable(true);
    telephoneEditText.setFocusableInTouchMode(true);
    // Focus starts on the number field, the first input of the form.
    telephoneEditText.requestFocus();
    privacyClauseView = (TextView) findViewById(R.id.user_center_register_first_privacy_clause);
    CountDownButton getVerificationCodeButton =
        (CountDownButton) findViewById(R.id.user_center_verification_code_button);
    getVerificationCodeButton.setType("register");
    getVerificationCodeButton.setCallBack(new CountDownButton.CallBack() {
      // Called by the countdown button for the number that receives the code. An invalid number
      // shows an alert, refocuses the field and returns null. A valid number is tracked first, and
      // focus then moves to the code field so the user can type the code next.
      @Override public String getTelephone() {
        String telephone = telephoneEditText.getText().toString().trim();
        if (!PatternUtil.checkTelPhone(telephone)) {
          showAlert(context, context.getString(R.string.user_center_phone_length_tip));
          editTextRequestFocus(telephoneEditText);
          return null;
        } else {
          trackRequestForVerificationCode();
          editTextRequestFocus(securityCodeEditText);
          telephone = telephoneEditText.getText().toString().trim();
          return telephone;
        }
      }
    });
    securityCodeEditText = (EditText) findViewById(R.id.user_center_register_first_verification_code);
    passwordEditText = (EditText) findViewById(R.id.user_center_register_first_password);
    inviteCodeView = (EditText) findViewById(R.id.user_center_register_first_invite_code);
    registerBtn = (Button) findViewById(R.id.user_center_register_first_register);
    titleBar.setTitle(getString(R.string.user_center_register_first_title));
  }
  
  /**
   * 弹出放弃注册对话框
   */
  private void showCancelDialog() {
    // Only the give-up button gets a listener; it closes the screen with RESULT_OK through
    // FinishActivity.
    new UserCenterDialog().showCommonDialog(context,
        getString(R.string.user_center_dialog_tips),
        getString(R.string.register_give_up_notify),
        getString(R.string.user_center_dialog_cancel),
        getString(R.string.user_center_dialog_give_up)).setOnOkButtonClickListener(
        new UserCenterDialog.OnOkButtonClickListener() {
          @Override public void onClick() {
            FinishActivity();
          }
        });
  }

  /**
   * 检查各输入框内容
   *
   * @return 如果有一项不为空 return true
   */
  private boolean checkInput() {
    // True when any of the four fields holds non-whitespace text. For example, typing only an
    // invite code gives true, so back then asks for confirmation.
    return !StringUtil.isBlank(telephoneEditText.getText().toString())
        || !StringUtil.isBlank(securityCodeEditText.getText().toString())
        || !StringUtil.isBlank(passwordEditText.getText().toString())
        || !StringUtil.isBlank(inviteCodeView.getText().toString());
    
  }
  
  @Override public void onClick(View v) {
    // The register button and the privacy text both use this activity as their listener, so the
    // clicked view is matched by equality.
    if (registerBtn.equals(v)) {
      onRegisterBtnEvent();
    } else if (privacyClauseView.equals(v)) {
      // Opens the privacy terms from ApiData.PRIVACY in the in-app web view, with a progress bar
      // and a title.
      UserCenterWebViewActivity.WebViewOptions options =
          new UserCenterWebViewActivity.Builder().setURL(ApiData.PRIVACY)
              .shouldShowProgressBar(true)
              .setTitle(getString(R.string.user_center_register_first_agreement_detail))
              .build();
      UserCenterWebViewActivity.go(context, options);
    }
  }
  
  /**
   * 注册按钮点击事件
   */
  private void onRegisterBtnEvent() {
    // Check order: number, non-empty code, password rule, invite code, network. The first failure
    // alerts and stops. Here the password goes through checkPassword, not checkPasswordLength as
    // on the binding screen.
    String telephone = telephoneEditText.getText().toString().trim();
    if (!PatternUtil.checkTelPhone(telephone)) {
      editTextRequestFocus(telephoneEditText);
      showAlert(context, getString(R.string.user_center_phone_length_tip));
      return;
    }
    String securityCode = securityCodeEditText.getText().toString().trim();
    if (securityCode.length() == 0) {
      editTextRequestFocus(securityCodeEditText);
      showAlert(context, getString(R.string.user_center_check_verification_code));
      return;
    }
    String password = passwordEditText.getText().toString().trim();
    if (!PatternUtil.checkPassword(password)) {
      editTextRequestFocus(passwordEditText);
      showAlert(context, getString(R.string.user_center_register_password_invalid));
      return;
    }
    String inviteCode = inviteCodeView.getText().toString().trim();
    // The invite code is optional. Empty input passes; otherwise its trimmed length must be 4 or
    // 6. So "1234" passes and "12345" shows the invite-code alert. This failure, unlike the
    // others, does not move focus.
    if (!TextUtils.isEmpty(inviteCode) && inviteCode.length() != 4
        && inviteCode.length() != 6) {
      showAlert(context, getString(R.string.user_center_check_invite_code)); 
      return;
    }
    // Network is checked last, after all local input is valid, so the no-network dialog appears
    // only for a form that could otherwise be submitted.
    if (!NetworkUtil.isNetworkAvailable(context)) {
      new UserCenterDialog().showNoNetWorkDialog(context);
      return;
    }
    doRegister(telephone, password, securityCode, inviteCode);
  }
  
  /**
   * editText焦点请求
   *
   * @param et edittext
   */
  private void editTextRequestFocus(EditText et) {
    et.setFocusable(true);
    et.setFocusableInTouchMode(true);
    et.requestFocus();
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
  
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed here. With any field filled it opens the give-up dialog; otherwise
    // the screen closes at once. Both paths close through FinishActivity with RESULT_OK, whereas
    // the title-bar back only finishes.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (checkInput()) {
        showCancelDialog();
        return true;
      } else {
        FinishActivity();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * 注册并登录
   */
  private void doRegister(final String mobilePhone, String password, String securityCode,
      String inviteCode) {
    // The register button stays disabled while the request runs; the success callback or
    // onRequestError enables it again.
    registerBtn.setClickable(false);
    ProgressDialogWrapper.showLoading(context, getString(R.string.user_center_registering));
    // The request runs on the io scheduler and callbacks on the main thread. The operator yields
    // the String payload, which is stored below as the user token.
    Subscription subscription =
        UserCenterHttpClient.getUserAccountServiceInstance(context)
            .doRegisterWithAutoLogin(
                getRegisterInfo(mobilePhone, password, securityCode, inviteCode))
            .subscribeOn(Schedulers.io())
            .lift(new UserCenterHttpRequestOperator<String>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
              @Override public void call(String s) {
                ProgressDialogWrapper.dismissLoading();
                // Remember the registered number as the account, then save the returned token.
                AccountSharedPreference.setAccount(context, mobilePhone);
                registerBtn.setClickable(true);
                NewUserInfoSharedPreference.saveUserToken(context, s);
                // Tells the login screen to close, since registration has already logged the user
                // in.
                XSLRxBus.post(new LoginActivity.FinishLoginActivityEvent());
                // The invite code is read again from the field instead of taken from the
                // parameter. Both hold the trimmed field text unless the field changed while the
                // request was running.
                RegisterSecondActivity.go(context, inviteCodeView.getText().toString().trim());
                finish();
              }
            }, new DefaultErrorHandler(context, this));
    
    addSubscription(subscription);
  }
  
  private RegisterInfo getRegisterInfo(String mobilePhone, String password, String securityCode,
      String inviteCode) {
    RegisterInfo registerInfo = new RegisterInfo();
    registerInfo.setAccount(mobilePhone);
    registerInfo.setPassword(password);
    registerInfo.setInvitationCode(inviteCode);
    registerInfo.setCode(securityCode);
    // The channel name from the statistics library's ChannelUtil is sent as the channel id.
    registerInfo.setChannelId(ChannelUtil.getChannelName(context));
    return registerInfo;
  }
  
  /**
   * 设置返回结果并关闭页面
   */
  private void FinishActivity() {
    setResult(RESULT_OK, homeIntent);
    finish();
  }
  
  /**
   * Error callback from DefaultErrorHandler; re-enables the register button so the user can retry.
   */
  @Override public void onRequestError() {
    registerBtn.setClickable(true);
  }
}
