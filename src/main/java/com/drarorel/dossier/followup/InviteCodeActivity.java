/*
 * Lets the user correct an invite code passed in through the "inviteCode_key" extra, and then
 * sends them on to the main screen. On confirm it runs VerifyInviteCodeTask off the main thread. A
 * successful check, or any failure other than error code "40000", chains into GetUserInviteCode
 * with result 1 or 2. That task fetches the user's own invite code, stores it in preferences,
 * opens main tab 4 with a JSON payload, and then finishes the activity. Error "40000" keeps the
 * page open and shows the server's message instead. The loading dialog opened before verification
 * is closed on the "40000" path, in the running-task guard, or after the second request ends.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.usercenter.utils.RegisterResponseUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证邀请码模块
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;	// 后退
	private ImageView cancel;	// 清除按钮
	private EditText editText;	// 输入框
	private TextView warningText;// 提示警告
	private Button sureButton;	// 确定按钮

	/**
	 * Kept so a tap made while a verification is still RUNNING is ignored instead of starting a
	 * parallel request.
	 */
	private VerifyInviteCodeTask verifyInviteCodeTask;
	/**
	 * Held for the same RUNNING check in jumpToMainTabActivity.
	 */
	private GetUserInviteCode getUserInviteCode;
	/**
	 * Code handed in by the caller; it may be null, and it only pre-fills the input box.
	 */
	private String errorInviteCode;			// 错误邀请码
	private Context mContext;

	/**
	 * Keys used inside the JSON payload passed to the main tab, next to "TARGET".
	 */
	public static final String VERIFY_INVITE_CODE = "VERIFY_INVITE_CODE";
	public static final String INVITE_CODE = "INVITE_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invitecode_layout);
		errorInviteCode = getIntent().getStringExtra("inviteCode_key");
		mContext = this;

		initTitleBar();
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		back = (LinearLayout)findViewById(R.id.back_title_back);
		TextView title = (TextView) findViewById(R.id.back_title_title);
		title.setText("验证邀请码");
	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		cancel = (ImageView) findViewById(R.id.activity_invitecode_layout_delete_btn);
		editText = (EditText) findViewById(R.id.activity_invitecode_layout_inputbox);
		warningText = (TextView) findViewById(R.id.activity_invitecode_layout_warningtext);
		sureButton = (Button) findViewById(R.id.activity_invitecode_layout_savebt);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {


		editText.setText(errorInviteCode);				//设置输入框数据
		// The warning shows on open whatever the pre-filled value is, and stays until non-empty
		// text is typed.
		warningText.setText("您填写的邀请码好像不正确哦");		//提示警告

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		//输入框监听，输入内容后清除警告
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box, for example with the delete button, leaves the current warning
				// in place.
				if(!TextUtils.isEmpty(s.toString())){
					warningText.setText("");
				}
			}
		});
		//点击确定按钮
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.activity_invitecode_layout_delete_btn :
				//点击删除按钮
				editText.setText("");
				break;
			case R.id.activity_invitecode_layout_savebt :
				//点击确定按钮
				String string = editText.getText().toString().trim();

				if(!TextUtils.isEmpty(string)){
					startVerfiyInviteCode(string);
				}else{
					warningText.setText("邀请码不能为空...");
				}

				break;
			case R.id.back_title_back:
				this.finish();
				break;
			default :
				break;
		}
		// The click is tracked for every view, including ids that match no case.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void startVerfiyInviteCode(String inviteCode) {
		// Only a RUNNING task blocks a new one; a finished task is simply replaced.
		if (verifyInviteCodeTask != null && verifyInviteCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		verifyInviteCodeTask = new VerifyInviteCodeTask();
		verifyInviteCodeTask.execute(inviteCode);
	}

	/**
	 *验证邀请码，验证成功传1，验证失败传2
	 */
	class VerifyInviteCodeTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(InviteCodeActivity.this, "验证中...");
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpServese.verifyInviteCode(params[0]);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Success passes 1, error "40000" stays on the page, and every other failure passes 2,
			// including a response with no error info.
			if (RegisterResponseUtil.repIsOk(response)) {

				jumpToMainTabActivity(1);

			} else {
				String[] errorInfo = RegisterResponseUtil.getErrorInfo(response);
				if (errorInfo != null && TextUtils.equals(errorInfo[0], "40000")) {
					ProgressDialogWrapper.dismissLoading();
					warningText.setText(errorInfo[1]);

				} else {
					jumpToMainTabActivity(2);
				}
			}
		}
	}

	/**
	 * When a fetch is already running, the loading dialog from the caller's path is closed here,
	 * because no new task will close it.
	 */
	private void jumpToMainTabActivity(int verifyInviteCode) {
		//获取邀请码
		if (getUserInviteCode != null && getUserInviteCode.getStatus() == AsyncTask.Status.RUNNING) {
			ProgressDialogWrapper.dismissLoading();
			return;
		}
		getUserInviteCode = new GetUserInviteCode(verifyInviteCode);
		getUserInviteCode.execute();
	}

	/**
	 *获取邀请码，保存到本地，并带值跳转到主界面
	 */
	private class GetUserInviteCode extends AsyncTask<Void, Void, String> {

		/**
		 * The 1 or 2 decided by VerifyInviteCodeTask, forwarded unchanged under
		 * VERIFY_INVITE_CODE.
		 */
		private int verifyInviteCode;

		public GetUserInviteCode (int verifyInviteCode){
			this.verifyInviteCode = verifyInviteCode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			return HttpServese.getInviteCode();
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			ProgressDialogWrapper.dismissLoading();
			// When the fetch fails, nothing is stored and no navigation happens, but the activity
			// still finishes at the end.
			if (RegisterResponseUtil.repIsOk(response)) {
				String inviteCode = RegisterResponseUtil.getJsonData(response);
				//保存到本地
				MySharedPreferences.setInviteCode(inviteCode);
				//带值跳转主界面
				if (mContext != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("TARGET", "INVITE_CODE_RESULT");
						jsonObject.put(VERIFY_INVITE_CODE, verifyInviteCode);
						jsonObject.put(INVITE_CODE, inviteCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					MainTabActivity.navigateToMainTab(mContext, 4, jsonObject);

				}
			}
			InviteCodeActivity.this.finish();
		}
	}

}
