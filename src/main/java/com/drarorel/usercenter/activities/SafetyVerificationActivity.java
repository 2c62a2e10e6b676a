/*
 * Confirms ownership of the bound phone number with an SMS code for the PASSWORD_LOCK scene.
 * getVerification asks the server to send the code, and confirmVerification submits the
 * six-character entry for validation. Only a caller using start(activity, requestCode) receives
 * the RESULT_OK set on success; any failure leaves the screen open with a toast. A successful send
 * starts a 90-second countdown on the resend link, and onDestroy cancels it.
 */
package com.drarorel.usercenter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.XToast;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SafetyVerificationActivity extends BaseUserActivity {

  private TextView tvPhone;
  private EditText etVerification;
  private TextView tvGetVerification;
  private Button btnConfirm;

  public static void start(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, SafetyVerificationActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    topBarView.setTitle("安全验证");
    tvPhone = findViewById(R.id.tv_phone);
    etVerification = findViewById(R.id.et_verification);
    tvGetVerification = findViewById(R.id.tv_get_verification);
    btnConfirm = findViewById(R.id.btn_confirm);
    String phone = NewUserSystem.getUserMobile(this);
    // Same 3+4+4 masking as the PIN screen, e.g. 12345678901 shows as 123****8901; the number is
    // shown without a label.
    phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    tvPhone.setText(phone);

    etVerification.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The button is enabled only while the field holds exactly six characters.
        btnConfirm.setEnabled(etVerification.getText().length() == 6);
      }
    });

    btnConfirm.setOnClickListener(v -> {
      confirmVerification();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    tvGetVerification.setOnClickListener(v -> {
      getVerification();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  @Override
  public void setContentView() {
    setContentView(R.layout.activity_safety_verification);
  }

  @Override
  protected void onDestroy() {
    // Stops pending ticks from updating the link after the screen is gone.
    countDownTimer.cancel();
    super.onDestroy();
  }

  private void getVerification() {
    // No response operator is lifted here, so any emitted result counts as a successful send and
    // starts the countdown.
    addSubscription(UserCenterHttpClient.getUserAccountServiceInstance(this)
        .getCaptcha("PASSWORD_LOCK",
            CaptchaType.SMS.toString(),
            NewUserSystem.getUserMobile(this))
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(newBaseJsonResult -> {
          countDownTimer.start();
        }, error -> {
          // On failure the link is left as it was, and the server message or a default text is
          // shown.
          XToast.makeText(this, error == null || error.getMessage() == null ? "获取验证码失败" : error.getMessage()).show();
        }));
  }

  private void confirmVerification() {
    // The code is checked for the same "PASSWORD_LOCK" scene it was sent for; RESULT_OK is
    // returned only when the server accepts it.
    addSubscription(UserCenterHttpClient.getUserAccountServiceInstance(this)
        .captchaValidate(NewUserSystem.getUserMobile(this),
            CaptchaType.SMS.toString(),
            "PASSWORD_LOCK",
            etVerification.getText().toString(),
            null)
        .throttleFirst(1, TimeUnit.SECONDS)
        .lift(new UserCenterHttpResponseWithoutDataOperator())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          // Finishing right after setResult delivers RESULT_OK to the caller's onActivityResult.
          setResult(Activity.RESULT_OK);
          finish();
        }, error -> {
          XToast.makeText(this, error == null || error.getMessage() == null ? "验证失败" : error.getMessage()).show();
        }));
  }

  /**
   * Same 90 s / 1 s countdown as the PIN screen; the link is re-enabled only in onFinish.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(90 * 1000, 1000) {
    public void onTick(long millisUntilFinished) {
      tvGetVerification.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
      tvGetVerification.setEnabled(false);
    }

    public void onFinish() {
      tvGetVerification.setText("重新获取");
      tvGetVerification.setEnabled(true);
    }
  };
}
