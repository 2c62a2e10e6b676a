/*
 * Finishes a new registration by confirming the phone number with a code and setting a password in
 * one request. onResume shows the number passed as a string extra, and the count-down button asks
 * for a code for it. On submit the code must be non-empty and the password must pass
 * checkPassword, then a SelfAsyncTask sends number, code and password with the stored session key.
 * A successful reply is saved as the local user info, the base class is notified and the screen
 * closes with RESULT_OK.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

public class MobileActiveByRegActivity extends UserManageBaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Extra key for the mobile string, read again on each resume.
	 */
	public static final String INTENT_MOBILE = "Mobile";

	private EditText testingpwdEdt; // 注册验证码
	private EditText resetPwdEdt; // 重置密码

	private TextView telphoneText;
	private CountDownTimerButton checkingBtn; // 手机确认码获取
	private Button submitBtn; // 提交绑定

	private Context mcontext = null;
	private Intent homeIntent = null; // 上一个传过来的Intent

	// 错误提示
	public void showAlert(Context context, String message) {
		UserManageConstantDialog
				.showInfoDialog(context, getString(R.string.MobileActiveByRegActivity_dialog_title), message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);

		mcontext = this;

		initView();
	}

	private void initView() {
		View mainView = LayoutInflater.from(mcontext).inflate(
				R.layout.afum_mobile_active_reg_main, null);
		mainlayout.addView(mainView);

		mainlayout.setBackgroundResource(R.color.common_layout_bg);

		top_textview.setText(R.string.MobileActiveByRegActivity_title);
		
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		telphoneText = (TextView) findViewById(R.id.afum_mobile_active_reg_main_txt_telphone);

		checkingBtn = (CountDownTimerButton) findViewById(R.id.afum_mobile_active_reg_main_btn_checking);
		submitBtn = (Button) findViewById(R.id.afum_mobile_active_reg_main_submit_btn);
		submitBtn.setOnClickListener(this);
		testingpwdEdt = (EditText) findViewById(R.id.afum_mobile_active_reg_main_txt_testingpwd);
		resetPwdEdt = (EditText) findViewById(R.id.afum_mobile_active_reg_main_txt_pwd);

		checkingBtn
				.setOnTimerCountClickListener(new CountDownTimerButton.OnTimerCountClickListener() {

					@Override
					public VerificationInfo onClick(View v) {
						// The number is not checked here, so even an empty field yields a
						// VerificationInfo.
						String telphone = telphoneText.getText().toString()
								.trim();
						VerificationInfo info = new VerificationInfo(mcontext,
								telphone,
								VerificationInfo.VerificationType.UnRepeatVerification);

						return info;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
		
		homeIntent = getIntent();
		String mobile = homeIntent.getStringExtra(INTENT_MOBILE);
		// Overwrites the field on every resume, whereas the login screen fills it only when it is
		// empty.
		telphoneText.setText(mobile);
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View arg0) {
		if (leftButton.equals(arg0)) {
			FinishActivity();
		} else if (submitBtn.equals(arg0)) {
			String telphone = telphoneText.getText().toString();
			String verification = testingpwdEdt.getText().toString();
			String newPwd = resetPwdEdt.getText().toString();
			// The code is checked first, then the password, and each failure shows its own alert
			// and stops before a task is created.
			if (verification == null || verification.length() == 0) {
				showAlert(mcontext, getString(R.string.checkpwd_refer_info));
				return;
			}
			// A password rejected by checkPassword never reaches the server.
			if (!PatternUtil.getInstance().checkPassword(newPwd)) {
				showAlert(mcontext, getString(R.string.password_refer_info));
				return;
			}

			SelfAsyncTask task = UpdatePwdToServiceAsyncTask(submitBtn);
			// The order is fixed: doInBackgroundDeal reads index 0 as mobile, 1 as code and 2 as
			// the new password.
			String[] ss = {telphone, verification, newPwd};
			if (!(task instanceof AsyncTask)) {
				task.execute(ss);
			} else {
				AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
			}
		}
	}

	// 后台任务执行
	private SelfAsyncTask UpdatePwdToServiceAsyncTask(final Button excuteView) {
		// Keeps the button from starting a second request until onFinishedExecute re-enables it.
		if (excuteView != null) {
			excuteView.setClickable(false);
		}

		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext,
				true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference
						.getInstance(mcontext).getLocalSessionKey();
				// With no stored session key the method returns null, which the post-execute step
				// shows as a network exception.
				if (sessionkey != null) {
					String mobilephone = params[0];
					String verification = params[1];
					String password = params[2];

					// Unlike the login screen, the new password is passed as the fourth argument.
					UserInfoDataFromService gdfs = UserInfoDataFromService
							.getInstance(mcontext);
					// 到达此处是已经获取手机验证码了
					// 以下之间通过验证码和新密码设置就OK了
					String returnData = gdfs
							.ConfirmationVerificationV2FromService(sessionkey,
									mobilephone, verification, password);
					if (returnData != null) {
					    baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				// Null means no session key, no reply from the service, or no result from
				// ReturnDataUtil.
				if (null == baseObject) {
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (!baseObject.isResultObj()) {
					// A failed result with no reason is dropped silently and the screen stays
					// open.
					if (baseObject.getReason() != null) {
						showAlert(mcontext, baseObject.getReason());
					}
				} else {
					String userdata = baseObject.getObj();

					UserInfoSharedPreference uiu = UserInfoSharedPreference
							.getInstance(mcontext);
					// A false return leaves the screen open with an operate_error toast. Unlike
					// the login screen, nothing is written to AccountShare.
					boolean flag = uiu.SaveUserInfo(userdata);
					if (flag) {
						UserInfoVO userInfo = uiu.getUserInfo();
						// Reads the id back from the just-saved info. The screen closes only when
						// the base-class update succeeds.
						boolean isSuccess = AfterUserInfoChanged(
								userInfo.getId(), uiu.getUserName());
						if (isSuccess) {
							FinishActivity();
						} else {
							Toast.makeText(mcontext,
									R.string.operate_error, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mcontext, R.string.operate_error, Toast.LENGTH_LONG)
						.show();
					}
				}
			}

			@Override
			public void onFinishedExecute() {
				// Stops the code count-down and makes the submit button clickable again.
				checkingBtn.stopTimerCount();

				if (excuteView != null) {
					excuteView.setClickable(true);
				}
			}
		});

		return sat;
	}

	private void FinishActivity() {
		// RESULT_OK is returned with the received intent on every exit, including the back key and
		// the left button.
		setResult(RESULT_OK, homeIntent);
		finish();

		UserManageActTransUtilty.LeftPushInTrans(MobileActiveByRegActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the result is set through FinishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinishActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
