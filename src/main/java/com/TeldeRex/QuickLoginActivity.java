/*
 * Offers a one-tap login as a user passed in the starting intent. onResume reads that user, shows
 * their real name between a prefix and a suffix string, and picks up optional session-key build
 * info and an optional login receiver, which it registers for the login action; onPause
 * unregisters it. Quick login saves the user info in a background task. On success it broadcasts
 * the login action if a receiver was supplied, sets the global account to the user's mobile and
 * finishes with RESULT_OK. Change user opens the login activity with the build info and finishes.
 */
package com.TeldeRex;

import com.AlvaTor.RUtil;

import com.drarorel.usercenter.utils.LoginBroadcastReceiver;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.Dialog.ProgressDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.AccountShare;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;

public class QuickLoginActivity extends UserManageBaseActivity implements
		View.OnClickListener {

	/**
	 * Intent key for the serializable UserInfoVO that onResume reads into userInfo.
	 */
	public final static String IntentParam_UserInfo = "UserInfo";
	private Context mcontext = null;
	private Intent homeIntent;
	private UserInfoVO userInfo;
	private TextView txtUserRefer;
	private Button btnQuickLogin;
	private TextView txtChangeUser;
	private SessionKeyBuildInfoVO sessionKeyInfo;

	/**
	 * Non-null only when the starting intent carried it; registered in onResume and unregistered
	 * in onPause.
	 */
	private LoginBroadcastReceiver loginBroadcaseReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity provides mainlayout, top_textview and leftButton, which initView uses,
		// so this call must come first.
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(mcontext);
		View mainView = mInflater.inflate(
				RUtil.getLayoutId(mcontext, "afum_quick_login_main"), null);
		// The layout is inflated without a parent and then added to mainlayout, so the
		// findViewById calls below on the activity can find its views.
		mainlayout.addView(mainView);

		// 标题
		this.mainlayout.setBackgroundResource(RUtil.getColorId(mcontext, "common_layout_bg"));
		this.top_textview.setText(RUtil.getStringId(mcontext, "QuickLoginActivity_title"));

		this.leftButton.setVisibility(View.VISIBLE);
		this.leftButton.setImageResource(RUtil.getDrawableId(mcontext, "common_navigate_back_btn"));

		this.leftButton.setOnClickListener(this);


		txtUserRefer = (TextView) this.findViewById(RUtil.getId(mcontext, "quick_login_main_userrefer_txt"));
		btnQuickLogin = (Button) this.findViewById(RUtil.getId(mcontext, "quick_login_main_login_btn"));
		txtChangeUser = (TextView) this.findViewById(RUtil.getId(mcontext, "quick_login_main_changeuser_txt"));

		btnQuickLogin.setOnClickListener(this);
		txtChangeUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (leftButton.equals(v)) {
			UMStaticEventUnility.onEvent(mcontext,
					getString(RUtil.getStringId(mcontext, "QuickLoginActivity_btn_back")),
					getString(RUtil.getStringId(mcontext, "QuickLoginActivity_btn_back")));
			// 返回原页面
			this.FinishActivity();
		} else if (btnQuickLogin.equals(v)) {
			UMStaticEventUnility.onEvent(mcontext, getString(RUtil.getStringId(mcontext, "QuickLoginActivity_statistic_module")),
					getString(RUtil.getStringId(mcontext, "QuickLoginActivity_btn_login")));
			// userInfo is filled in onResume and is null when the intent had no UserInfo extra, so
			// login is refused with a toast.
			if (userInfo != null) {
				new QuickLoginAsyncTask().execute();
			} else {
				Toast.makeText(mcontext, RUtil.getStringId(mcontext, "QuickLoginActivity_getdata_error"), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (txtChangeUser.equals(v)) {
			UMStaticEventUnility.onEvent(mcontext, getString(RUtil.getStringId(mcontext, "QuickLoginActivity_statistic_module")), getString(RUtil.getStringId(mcontext, "QuickLoginActivity_btn_changeUser")));
			// 切换用户
			IntentToUserManageActUtil.IntentToLoginAct(this,
					sessionKeyInfo);
			// The slide transition is applied after starting the login activity and before this
			// one finishes.
			UserManageActTransUtilty.RightPushInTrans(this);
			finish();
		}
	}

	private class QuickLoginAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Created with the task object, shown in onPreExecute and dismissed at the end of
		 * onPostExecute on both outcomes.
		 */
		ProgressDialog spd = new ProgressDialog(mcontext);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spd.show();
		}

		@Override
		public Boolean doInBackground(String... params) {
			UserInfoShareprefrence userInfoUtil = UserInfoShareprefrence
					.getInstance(mcontext);

			boolean saveSuccess = userInfoUtil.saveUserInfo(userInfo);
			return saveSuccess;
		}

		@Override
		public void onPostExecute(Boolean isSuccess) {
			if (isSuccess) {
				// 发送登录状态成功
				if (loginBroadcaseReceiver != null) {
					// Sent only when a receiver was passed in; that receiver was registered for
					// this same action in onResume, so it gets the broadcast while the activity is
					// resumed.
					Intent lbIntent = new Intent();
					lbIntent.setAction("com.Aprocotforest.LoginAction");
					sendBroadcast(lbIntent);
				}

				UserInfoShareprefrence.getInstance(mcontext)
						.getUserName();
				// 设置全局用户名
				AccountShare.getInstance(mcontext).setAccount(userInfo.getMobile());
				Toast.makeText(mcontext, getString(RUtil.getStringId(mcontext, "QuickLoginActivity_welcome")),
						Toast.LENGTH_SHORT).show();

				FinishActivity();
			} else {
				Toast.makeText(mcontext,
						RUtil.getStringId(mcontext, "operate_error"), Toast.LENGTH_LONG)
						.show();
			}
			// Still runs after FinishActivity, because finish() does not stop the rest of this
			// method.
			spd.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// The intent is read again on every resume, so registering the receiver here pairs with
		// the unregister in each onPause.
		super.onStaticResume(this, null);

		// 获取参数
		homeIntent = getIntent();
		userInfo = (UserInfoVO) homeIntent.getSerializableExtra(IntentParam_UserInfo);

		if (userInfo != null) {
			// If the real name is null, the text becomes the prefix directly followed by the
			// suffix.
			String referInfo = "";
			if (userInfo.getTruename() != null)
				referInfo = userInfo.getTruename();
			txtUserRefer.setText(getString(RUtil.getStringId(mcontext, "QuickLoginActivity_info_pre"))
					+ referInfo
					+ getString(RUtil.getStringId(mcontext, "QuickLoginActivity_info_suffix")));
		}

		if (homeIntent.hasExtra("sessionKeyInfo")) {
			sessionKeyInfo = (SessionKeyBuildInfoVO) homeIntent
					.getSerializableExtra("sessionKeyInfo");
		}

		if (homeIntent.hasExtra("loginBroadCaseReceiver")) {
			loginBroadcaseReceiver = (LoginBroadcastReceiver) homeIntent
					.getSerializableExtra("loginBroadCaseReceiver");

			if (loginBroadcaseReceiver != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.Aprocotforest.LoginAction");
				registerReceiver(loginBroadcaseReceiver, filter);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);

		if (loginBroadcaseReceiver != null) {
			unregisterReceiver(loginBroadcaseReceiver);
		}
	}

	private void FinishActivity() {
		// Hands the starting intent back as result data, so the caller gets its own extras
		// returned with RESULT_OK.
		setResult(Activity.RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; repeats are ignored, and the method
		// returns false in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 返回原页面
			this.FinishActivity();
		}

		return false;
	}
}
