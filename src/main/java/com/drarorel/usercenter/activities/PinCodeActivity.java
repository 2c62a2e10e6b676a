/*
 * Sets a four-digit PIN after SMS verification. It shows the bound phone number masked, requests
 * an SMS code for the PASSWORD_LOCK scene, and submits that code with the PIN passed through
 * Md5Encrypt.md5. Both input fields share this activity as their TextWatcher, so one watcher both
 * enables the confirm button and clears the error state. A successful submit sets RESULT_OK and
 * finishes; a failure shows the server message and colours the code line. A 90-second countdown
 * locks the resend link after a code is sent.
 */
package com.drarorel.usercenter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PinCodeActivity extends BaseUserActivity implements TextWatcher {
  private EditText editTextView;
  private TextView tvError;
  private TextView tvPhone;
  private EditText etVerification;
  private View lineVerification;
  private TextView tvGetVerification;
  private Button btnConfirm;
  private XLoading xLoading;

  /**
   * Plain launch, so the RESULT_OK set on success reaches no caller.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, PinCodeActivity.class);
    context.startActivity(intent);
  }

  /**
   * Use this form when the caller needs RESULT_OK after the PIN is set.
   */
  public static void start(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, PinCodeActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    editTextView = findViewById(R.id.edit_view);
    tvError = findViewById(R.id.tv_error);
    tvPhone = findViewById(R.id.tv_phone);
    etVerification = findViewById(R.id.et_verification);
    lineVerification = findViewById(R.id.line_verification);
    tvGetVerification = findViewById(R.id.tv_get_verification);
    btnConfirm = findViewById(R.id.btn_confirm);
    topBarView.setTitle("设置PIN码");
    // 手机号中间四位打码显示
    String phone = NewUserSystem.getUserMobile(this);
    // Masks the middle four digits of any run of 3+4+4 digits, e.g. 12345678901 becomes
    // 123****8901; text without such a run is shown unchanged.
    phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    tvPhone.setText("绑定手机号：" + phone);
    editTextView.addTextChangedListener(this);
    etVerification.addTextChangedListener(this);

    btnConfirm.setOnClickListener(v -> {
      setPinCode();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    tvGetVerification.setOnClickListener(v -> {
      getVerification();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  @Override
  public void setContentView() {
    setContentView(R.layout.activity_pin_code);
  }

  private void setPinCode() {
    if (!NetworkUtil.isNetworkAvailable(this)) {
      XToast.makeText(this, getResources().getString(R.string.user_center_no_network)).show();
      return;
    }
    // The loading dialog shown here is dismissed in both the success and the error callback.
    showXLoading();
    Map<String, String> params = new HashMap<>();
    params.put("captcha", etVerification.getText().toString());
    params.put("password", Md5Encrypt.md5(editTextView.getText().toString()));

    // The request runs on the io scheduler and both callbacks run on the main thread, so they may
    // update views; throttleFirst keeps only the first emission in each one-second window.
    addSubscription(UserCenterHttpClient.getCreditsServicesInstance(this)
        .setPinCode(params)
        .throttleFirst(1, TimeUnit.SECONDS)
        .lift(new UserCenterHttpRequestOperator<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          dismissXLoading();
          setResult(Activity.RESULT_OK);
          finish();
        }, error -> {
          dismissXLoading();
          tvError.setVisibility(View.VISIBLE);
          // beforeTextChanged later resets this colour and hides the error.
          lineVerification.setBackgroundColor(0xFFFF551C);
          tvError.setText(error == null || error.getMessage() == null ? "设置失败" : error.getMessage());
        }));
  }

  private void dismissXLoading() {
    boolean isExistLoading = true;

    isExistLoading &= (xLoading != null);

    isExistLoading &= xLoading.isShowing();

    if (isExistLoading) {
      xLoading.dismiss();
    }
  }

  /**
   * The dialog is created once and reused for later submits.
   */
  private void showXLoading() {
    if (xLoading == null) {
      xLoading = XLoading.create(this);
    }
    xLoading.show();
  }

  private void getVerification() {
    if (!NetworkUtil.isNetworkAvailable(this)) {
      XToast.makeText(this, getResources().getString(R.string.user_center_no_network)).show();
      return;
    }
    // The link stays disabled until the countdown ends or the request fails, which blocks repeated
    // sends while one is pending.
    tvGetVerification.setEnabled(false);
    addSubscription(UserCenterHttpClient.getUserAccountServiceInstance(this)
        .getCaptcha("PASSWORD_LOCK",
            CaptchaType.SMS.toString(),
            NewUserSystem.getUserMobile(this))
        .throttleFirst(1, TimeUnit.SECONDS)
        .lift(new UserCenterHttpRequestOperator<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          // Only a successful send starts the countdown; onTick keeps the link disabled.
          countDownTimer.start();
        }, error -> {
          tvGetVerification.setEnabled(true);
          XToast.makeText(this, error == null || error.getMessage() == null ? "验证码发送失败" : error.getMessage()).show();
        }));
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // start == 5 means the edit begins at the sixth character, e.g. the last digit of a six-digit
    // code. Only then is the error hidden and the line reset, and this applies to whichever of the
    // two fields is being edited.
    if (5 == start) {
      tvError.setVisibility(View.INVISIBLE);
      lineVerification.setBackgroundColor(0xFFFF9900);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Recomputed after every edit in either field. For example, a six-character code with a
    // three-digit PIN keeps the button disabled.
    btnConfirm.setEnabled(6 == etVerification.getText().length() && 4 == editTextView.getText().length());
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops timer ticks from touching views after the screen is destroyed.
    countDownTimer.cancel();
    super.onDestroy();
  }

  /**
   * Runs for 90 000 ms with a tick each 1000 ms. Integer division truncates, so 89 600 ms left
   * shows as 89s.
   */
  private final CountDownTimer countDownTimer = new CountDownTimer(90 * 1000, 1000) {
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
