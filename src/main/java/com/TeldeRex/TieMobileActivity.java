/*
 * Binds a mobile number to the logged-in account: the user enters a number, requests a code
 * through the countdown button, types the code and, unless the screen came from login, a password,
 * then submits. onResume prefills the number from the intent and decides whether the password row
 * shows. onClick checks the inputs in order and runs the async task. Its background step sends the
 * session key, number, code and password to the service. Its post step reports the outcome, stores
 * the new number and closes the screen, while back navigation goes through FinishActivity.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.AccountShare;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo;

/**
 * 绑定手机Activity
 * @Package com.TeldeRex
 * @ClassName: TieMobileActivity
 */
public class TieMobileActivity extends UserManageBaseActivity implements View.OnClickListener {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final String INTENT_MOBILE = "Mobile";
	public static final String INTENT_PWD = "password";
	/**
	 * Serves as both the extra's key and its expected value: onResume treats the launch as coming
	 * from login only when this extra equals "fromLogin".
	 */
	public static final String INTENT_FROM_LOGIN="fromLogin";

	// ===========================================================
	// Fields
	// ===========================================================
	private Context mcontext = null;
	private PatternUtil pu = null;
	private Intent homeIntent = null;
	private LinearLayout pwdLayout = null;
	private EditText et_pwd = null;
	private EditText et_mobile = null;
	private EditText et_testingpwd = null;
	private CountDownTimerButton btn_checking = null;
	private Button submit_btn = null;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		homeIntent = getIntent();
		pu = PatternUtil.getInstance();
		initView();
	}

	private void initView() {
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_tie_mobile_main, null);
		// The inflated layout must be in mainlayout before the findViewById calls below, or those
		// lookups would return null.
		mainlayout.addView(mainView);
		// 添加完主显示视图后统一设置整体布局背景
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		// 设置标题
		top_textview.setText(R.string.TieMobileActivity_title);
		// 设置左按钮
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		// 手机绑定提交按钮
		submit_btn = (Button) findViewById(R.id.afum_tie_mobile_main_btn_submit);
		submit_btn.setOnClickListener(this);
		// 手机绑定账号
		et_mobile = (EditText) findViewById(R.id.afum_tie_mobile_main_txt_telphone);

		//验证码发送按钮
		btn_checking = (CountDownTimerButton) findViewById(R.id.afum_tie_mobile_main_btn_checking);
		//验证码编辑框
		et_testingpwd = (EditText) findViewById(R.id.afum_tie_mobile_main_txt_testingpwd);
		//密码编辑框布局
		pwdLayout=(LinearLayout) findViewById(R.id.afum_tie_mobile_main_pwd_layout);
		// Hidden for now; onResume sets the final visibility from the launching intent.
		pwdLayout.setVisibility(View.GONE);
		//密码编辑框
		et_pwd = (EditText) findViewById(R.id.afum_tie_mobile_main_edit_pwd);
		// The countdown button asks this listener for a VerificationInfo: a number failing
		// checkTelPhone2 shows the hint dialog and returns null, and only a valid number yields an
		// info carrying the number and the UnRepeatVerification type.
		btn_checking.setOnTimerCountClickListener(new CountDownTimerButton.OnTimerCountClickListener() {

			@Override
			public VerificationInfo onClick(View v) {
				VerificationInfo info = null;
				String mobile = et_mobile.getText().toString().trim();
				if (!PatternUtil.getInstance().checkTelPhone2(mobile)) {
					showInfoDialog(mcontext, getString(R.string.telphone_refer_info));

				} else {
					info = new VerificationInfo(mcontext, mobile, VerificationInfo.VerificationType.UnRepeatVerification);
				}
				return info;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
		Intent intent = getIntent();
		// The number is filled from the intent only while the field is empty, so text the user
		// typed survives later resumes.
		if (et_mobile!=null && et_mobile.getText().toString().trim().length() == 0) {
			//绑定手机
			String mobile = intent.getStringExtra(INTENT_MOBILE);
			et_mobile.setText(mobile);
		}
		String intentSource=intent.getStringExtra(INTENT_FROM_LOGIN);
		//从登录页进入时沿用传入的密码并隐藏密码框
		if(intentSource!=null&&intentSource.equals(INTENT_FROM_LOGIN)){
			et_pwd.setText(intent.getStringExtra(INTENT_PWD));
			pwdLayout.setVisibility(View.GONE);
		}else{
			pwdLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View v) {
		if (leftButton.equals(v)) {
			UMStaticEventUnility.onEvent(mcontext,
					getString(R.string.TieMobileActivity_statistic_module),
					getString(R.string.TieMobileActivity_btn_back));
			FinishActivity();
		} else if (submit_btn.equals(v)) {
			UMStaticEventUnility.onEvent(mcontext,
					getString(R.string.TieMobileActivity_statistic_module),
					getString(R.string.TieMobileActivity_btn_submit));

			String mobile = et_mobile.getText().toString().trim();
			String checkpwd = et_testingpwd.getText().toString().trim();
			String password=et_pwd.getText().toString().trim();

			// Checks run as number, code, then password, and the first failure shows its dialog
			// and sends nothing; the password is required only while its row is visible.
			if (!PatternUtil.getInstance().checkTelPhone2(mobile)) {
				showInfoDialog(mcontext, getString(R.string.telphone_refer_info));
			} else if (TextUtils.isEmpty(checkpwd)) {
				showInfoDialog(mcontext, getString(R.string.checkpwd_refer_info));
			} else if(pwdLayout.getVisibility()==View.VISIBLE &&TextUtils.isEmpty(password)){//密码框显示时，密码不能为空
				showInfoDialog(mcontext, getString(R.string.password_refer_info));
			}else{
				// A new task is built for each submit, and the argument order (number, code,
				// password) matches params[0..2] in doInBackgroundDeal.
				TieMobileAsyncTask().execute(mobile,checkpwd,password);
			}
		}
	}

	private void showInfoDialog(Context mcontext, String content) {
		UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.TieMobileActivity_dialog_title), content);
	}

	/**
	 * 绑定手机异步
	 * @return
	 */
	private SelfAsyncTask TieMobileAsyncTask() {
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;

				// With no local session key, or a null reply, the result stays null and
				// onPostExecuteDeal shows the network-exception toast.
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if (sessionkey != null) {
					String mobilephone = params[0];
					String verification=params[1];
					String password =params[2];

					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.TieMobileFromServcice(sessionkey, mobilephone,verification,password);
					if (returnData != null) {
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				// On failure the server's reason is shown in a dialog and the screen stays open; a
				// null reason shows nothing.
				if (baseObject.isResultObj() == false) {
					if (baseObject.getReason() != null) {
						showInfoDialog(mcontext, baseObject.getReason());
					}
				} else {
					String objStr =baseObject.getObj();
					// The "reason" field of the returned JSON is shown as the success toast; an
					// empty obj skips the storing below but still closes the screen.
					if(!TextUtils.isEmpty(objStr)){
						String successResult = JSONDataUtils.JSONDataToString(objStr, "reason");
						Toast.makeText(mcontext,successResult, Toast.LENGTH_SHORT).show();

						// The number is read from the field again at completion, not taken from
						// the task params, and saved to the stored user info.
						String newMobile =et_mobile.getText().toString().trim();
						if(!TextUtils.isEmpty(newMobile)){
							UserInfoSharedPreference.updateUserInfoMoible(mcontext, newMobile);
							// The saved login account is replaced only when it exists and has no
							// "@", i.e. the user logs in by phone; email accounts are kept.
							if(AccountShare.getInstance(mcontext).getAccount()!=null&&!AccountShare.getInstance(mcontext).getAccount().contains("@"))//账号不包含@,证明是手机
								AccountShare.getInstance(mcontext).setAccount(newMobile);
						}
					}

					// Success closes with plain finish(), so unlike FinishActivity no result is
					// set and no transition runs.
					finish();

				}
			}

			@Override
			public void onFinishedExecute() {

			}

		});

		return sat;

	}

	/**
	 * setResult comes before finish so the caller receives RESULT_OK with the launching intent;
	 * the left-push transition is applied afterwards.
	 */
	private void FinishActivity() {
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) closes the screen; the method returns false
		// for every key and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FinishActivity();
		}
		return false;
	}

}
