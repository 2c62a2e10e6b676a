/*
 * Runs the first step of phone-number registration. The screen collects a phone number, an SMS
 * code, a password and an optional invite code. A countdown button requests the code, and the
 * register button or the keyboard's Done action checks the fields in order before starting a
 * background submit. The background task reuses a locally stored session key, or fetches one from
 * the server using the session-key info passed in the launching intent. On success it saves the
 * returned user data, opens the second registration step and closes the login screen. Cancelling
 * or pressing back asks for confirmation only when any field already holds text.
 */
package com.TeldeRex;

import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.activities.RegisterSecondActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.AlvaTor.BaseApplication;
import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.AbsBaseDialog.DialogLeftBtnOnClickListener;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.IntentToCommonActUtil;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.Static.ChannelStaticAfterRegisterAsyncTask;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
import com.TeldeRex.net.UserInfoDataFromService;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton.OnTimerCountClickListener;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo.VerificationType;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import org.json.JSONObject;

public class RegisterActivity extends UserManageBaseActivity implements OnClickListener {
	public Context mContext = null;
	private Intent homeIntent;
	private SessionKeyBuildInfoVO sessionKeyInfo;

	private EditText telphoneView;
	private CountDownTimerButton testingBtn;
	private EditText testingView;
	private EditText passwordView;
	private EditText inviteCodeView;// 推荐码
	private Button registerBtn;
	private TextView toservice_view;
	private ImageView cb_service;
	private TextView error_testpwd_text;// 无法接收验证码

	private String telphone;
	private String testingNum;
	private String password;// 密码
	private String inviteCode;// 邀请码
	/**
	 * Starts as true, so the terms box is shown selected and registration is allowed until the
	 * user unticks it.
	 */
	private boolean acceptservice = true;

	private PatternUtil pu = PatternUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the base class's onStaticCreate in place of super.onCreate; the base class sets up
		// the shared layout that initView fills.
		super.onStaticCreate(savedInstanceState, this);
		mContext = this;
		homeIntent = getIntent();

		// initView must run before initListener, because the listener attaches to testingView,
		// which initView looks up.
		initView();
		initListener();
		InitDataDBSourse ids = new InitDataDBSourse(mContext);
		ids.InstallDatabase();
	}

	private void initListener() {
		testingView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires only when the code field reaches exactly six characters, so pasting six
				// digits or typing the sixth one each log one event.
				if (s != null && s.length() == 6) {
					trackInputVerificationCode(s);
				}
			}

		});
	}

	// 跟踪输入验证码事件
	private void trackInputVerificationCode(Editable s) {
		try {
			// Sends whatever telphone last held; that field is only set when the code button, the
			// help link or the register action reads the phone box.
			BaseApplication.getTracker().trackEvent("inputVerificationCode",
					new JSONObject().put("mobile", telphone));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 初始化控件
	 */
	public void initView() {
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.afum_register_main, null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		top_textview.setText(R.string.RegisterActivity_title_new);
		leftButton.setVisibility(View.GONE);

		TextView cancelTextView = new TextView(this);
		cancelTextView.setText("取消");
		cancelTextView.setTextSize(18);
		cancelTextView.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The 15dp left margin is converted with dip2px; on a 2.0-density screen this is 30 px.
		layoutParams.setMargins(dip2px(mContext, 15), 0, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The cancel text replaces the hidden left button, so back navigation from the bar goes
		// through the same confirmation as the hardware back key.
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT);

		navigationBarLayout.addView(cancelTextView, layoutParams);

		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		telphoneView = (EditText) findViewById(R.id.register_main_txt_telphone);
		telphoneView.setFocusable(true);
		telphoneView.setFocusableInTouchMode(true);
		telphoneView.requestFocus();

		testingBtn = (CountDownTimerButton) findViewById(R.id.register_main_btn_checking);
		testingBtn.setOnTimerCountClickListener(new OnTimerCountClickListener() {

			@Override
			public VerificationInfo onClick(View v) {
				telphone = telphoneView.getText().toString().trim();
				VerificationInfo info = null;
				if (!pu.checkTelPhone2(telphone)) {
					editTextRequestFocus(telphoneView);
					showAlert(mContext, getString(R.string.telphone_refer_info));
				} else {
					trackRequestForVerificationCode();
					info = new VerificationInfo(mContext, telphone, VerificationType.UnRepeatVerificationV2_REG);
				}
				return info;
			}
		});

		error_testpwd_text = (TextView) findViewById(R.id.afum_register_main_error_testpwd_text);
		// Wraps the existing label text in an underline tag so the link-like help text reads as
		// clickable.
		error_testpwd_text.setText(Html.fromHtml("<u>" + error_testpwd_text.getText() + "</u>"));
		error_testpwd_text.setOnClickListener(this);

		testingView = (EditText) findViewById(R.id.register_main_txt_testingpwd);
		passwordView = (EditText) findViewById(R.id.register_main_txt_pwd);

		toservice_view = (TextView) findViewById(R.id.register_main_txt_toservice);
		toservice_view.setOnClickListener(this);

		passwordView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action submits; other IME actions return false and fall through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onRegisterBtnEvent();
					handled = true;
				}
				return handled;
			}
		});

		inviteCodeView = (EditText) findViewById(R.id.register_main_txt_invitecode);
		registerBtn = (Button) findViewById(R.id.register_main_btn_register);
		registerBtn.setOnClickListener(this);
		cb_service = (ImageView) findViewById(R.id.register_main_checkbox_service);
		cb_service.setSelected(acceptservice);
		cb_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the flag and mirrors it in the image's selected state, which
				// onRegisterBtnEvent checks before submitting.
				acceptservice = !acceptservice;
				cb_service.setSelected(acceptservice);
			}
		});
	}

	// 显示取消对话框
	private void showCancelDialog() {
		// With any field filled, the user must confirm; with all fields blank, the screen closes
		// at once without setting a result.
		if (checkInput()) {
			BaseDialog dialog = new BaseDialog(mContext);
			dialog.show();
			dialog.setTitle(getString(R.string.UserInfoManagerActivity_dialog_title));
			dialog.setContent("是否放弃注册？");
			dialog.setBtnName(null, getString(R.string.UserInfoManagerActivity_dialog_btn_ok), getString(R.string.UserInfoManagerActivity_dialog_btn_cancel));
			dialog.setDialogLeftBtnOnClickListener(new DialogLeftBtnOnClickListener() {

				@Override
				public void onButtonClick(View v) {
					// The left button is labelled with the confirm string, so confirming calls
					// FinishActivity, which returns RESULT_OK.
					FinishActivity();
				}
			});
		} else {
			finish();
		}
	}

	// 检查输入
	private boolean checkInput() {
		// True if any of the four fields has non-whitespace text; for example, a phone box holding
		// only spaces with the rest empty gives false.
		return !isBlank(telphoneView.getText().toString()) || !isBlank(testingView.getText().toString()) || !isBlank(passwordView.getText().toString()) || !isBlank(inviteCodeView.getText().toString());
	}

	private boolean isBlank(String str) {
		// Treats null, empty and whitespace-only strings as blank, because trim removes the spaces
		// before the length test.
		return str == null || str.trim().length() <= 0;
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast to round to the nearest pixel; with density 1.5 and 15dp,
		// 22.5 + 0.5 = 23.0, giving 23.
		return (int) (dpValue * scale + 0.5f);
	}

	// 跟踪请求验证码事件
	private void trackRequestForVerificationCode() {
		try {
			BaseApplication.getTracker().trackEvent("requestVerificationCode", new JSONObject().put("mobile", telphone));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The left and right bar buttons are matched but have no action here, so clicks on them
		// are ignored.
		if (leftButton.equals(v)) {
		} else if (error_testpwd_text.equals(v)) {
			telphone = telphoneView.getText().toString().trim();
			// The SMS help screen needs a valid number, which it receives as the mobile extra.
			if (!pu.checkTelPhone2(telphone)) {
				showAlert(mContext, getString(R.string.telphone_refer_info));
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, SMSVerifyRegisterActivity.class);
				intent.putExtra("mobile", telphone);
				startActivity(intent);
				UserManageActTransUtilty.RightPushInTrans(RegisterActivity.this);
			}
		}

		else if (rightButton.equals(v)) {
		} else if (toservice_view.equals(v)) {

			IntentToCommonActUtil.IntentToURLBrowerByTitleAct(RegisterActivity.this, getString(R.string.RegisterActivity_privacy_info), "http://wireless.vendor.example/static/public/ad/privacy.html?", null, "");
		} else if (registerBtn.equals(v)) {
			onRegisterBtnEvent();
		}
	}

	/**
	 * 
	 * @Title: onRegisterBtnEvent
	 * @Description: (注册按钮点击事件)
	 * @return: void
	 */
	private void onRegisterBtnEvent() {
		UMStaticEventUnility.onEvent(mContext, getString(R.string.RegisterActivity_statistic_module), getString(R.string.RegisterActivity_btn_save));

		telphone = telphoneView.getText().toString().trim();
		testingNum = testingView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		inviteCode = inviteCodeView.getText().toString().trim();
		// Checks run in a fixed order and only the first failure is shown, with focus moved to
		// that field where one applies.
		if (!pu.checkTelPhone2(telphone)) {
			editTextRequestFocus(telphoneView);
			showAlert(mContext, getString(R.string.telphone_refer_info));
		} else if (testingNum == null || testingNum.length() == 0) {
			editTextRequestFocus(testingView);
			showAlert(mContext, getString(R.string.checkpwd_refer_info));
		} else if (!pu.checkPassword(password)) {
			editTextRequestFocus(passwordView);
			showAlert(mContext, getString(R.string.password_refer_info));
		} else if (!TextUtils.isEmpty(inviteCode) && inviteCode.length() != 4 && inviteCode.length() != 6) {
			showAlert(mContext, getString(R.string.registerActivity_service_invitecodelengtherror));
		} else if (!acceptservice) {
			showAlert(mContext, getString(R.string.RegisterActivity_service_info));
		} else {
			SelfAsyncTask task = SubmitUserInfoToServiceAsyncTask(registerBtn);
			// Order matters: the task reads index 0 as phone, 1 as password, 2 as code and 3 as
			// the "1" subscribe flag; index 4 is not read, and the invite code reaches the next
			// screen through the field instead.
			String[] params = { telphone, password, testingNum, "1", inviteCode };
			// An AsyncTask is started through the instrumentation helper so the run can be
			// tracked; any other SelfAsyncTask is executed directly.
			if (!(task instanceof AsyncTask))
				task.execute(params);
			else
				AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	private void editTextRequestFocus(EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);

		// Re-read on each resume from the launching intent, so it is ready before a submit if no
		// local session key is stored.
		if (homeIntent.hasExtra("sessionKeyInfo")) {
			sessionKeyInfo = (SessionKeyBuildInfoVO) homeIntent.getSerializableExtra("sessionKeyInfo");
		}
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	public void showAlert(Context context, String string) {
		UserManageConstantDialog.showInfoDialog(context, getString(R.string.RegisterActivity_dialog_title), string);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so leaving always goes through showCancelDialog instead of closing
		// straight away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private SelfAsyncTask SubmitUserInfoToServiceAsyncTask(final Button excuteView) {
		if (excuteView != null) {
			// Disabling the button blocks a second submit while this one runs; onFinishedExecute
			// makes it clickable again.
			excuteView.setClickable(false);
		}

		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mContext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mContext).getLocalSessionKey();
				// A server fetch happens only when no local key exists and session-key info came
				// with the intent; otherwise a missing key leaves the result null.
				if (sessionkey == null && sessionKeyInfo != null) {
					String sessionkeyinfo = new SessionKeyUtil().sessionkeyNeedInfo(mContext, sessionKeyInfo);
					String sessionkeyData = UserInfoDataFromService.getInstance(mContext).getSessionKeyFromService(null, sessionkeyinfo, sessionKeyInfo.getAppVersionName());
					if (sessionkeyData != null) {
						// The server reply is decoded with the AES key carried in the session-key
						// info; a null reply leaves sessionkey null and skips the submit.
						sessionkey = new SessionKeyUtil().getsessionKeyFromData(sessionkeyData, sessionKeyInfo.getAesKey());
					}
				}

				if (sessionkey != null) {
					String mobilephone = params[0];
					String pwd = params[1];
					String verification = params[2];
					String subscribeNews = params[3];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mContext);
					String returnData = gdfs.SubmitUserInfoToService(sessionkey, mobilephone, pwd, verification, subscribeNews, null);
					if (returnData != null) {
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				// Null here means no key or no server reply, which onPostExecuteDeal reports as a
				// network error toast.
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				// The countdown stops whatever the outcome, so the user can request a new code
				// straight away after a failure.
				testingBtn.stopTimerCount();
				if (baseObject == null) {
					Toast.makeText(mContext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!baseObject.isResultObj()) {
					// A failed result without a reason shows nothing to the user.
					if (baseObject.getReason() != null) {
						showAlert(mContext, baseObject.getReason());
					}
				} else {
					
					//跟踪注册按钮点击（注册第一阶段）渠道统计
					ChannelStaticAfterRegisterAsyncTask task = new ChannelStaticAfterRegisterAsyncTask(mContext);
					String[] params = {};
					if (!(task instanceof AsyncTask)) {
						task.execute(params);
					} else {
						AsyncTaskInstrumentation.execute((AsyncTask) task, params);
					}
					
					String userData = baseObject.getObj();
					UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mContext);
					// Only a successful save moves on; if saving the returned user data fails, the
					// user stays here and sees an error toast.
					boolean flag = uiu.SaveUserInfo(userData);
					if (flag) {
						Intent intent = new Intent();
						// 传递给RegisterSecondActivity邀请码参数
						intent.putExtra("inviteCode_key", inviteCode);
						intent.setClass(mContext, RegisterSecondActivity.class);
						startActivity(intent);
						UserManageActTransUtilty.RightPushInTrans(RegisterActivity.this);
						// Closes the login screen so the back stack after registration does not
						// return to it.
						CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
						finish();
					} else {
						Toast.makeText(mContext, R.string.operate_error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFinishedExecute() {
				if (excuteView != null) {
					excuteView.setClickable(true);
				}
			}
		});
		return sat;
	}

	private void FinishActivity() {
		// Returns RESULT_OK with the original intent to the caller; the left-push transition runs
		// after finish to animate the exit.
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(RegisterActivity.this);
	}
}
