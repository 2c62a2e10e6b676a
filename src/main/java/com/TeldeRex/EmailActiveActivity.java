/*
 * Lets a user whose email is not yet confirmed resend the activation mail or retry login. The
 * email, password and a prompt text arrive as intent extras and are shown in onResume, with the
 * password kept as the email view's tag. Each button builds a SelfAsyncTask that disables the
 * button, calls the user service in the background with the stored session key, and on the UI
 * thread turns the result into a toast, a dialog, or a saved login. A successful login saves the
 * user, runs the shared post-login step, and closes both the login screen and this one.
 */
package com.TeldeRex;

import com.drarorel.usercenter.activities.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.PicReferDialog;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Util.AccountShare;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

public class EmailActiveActivity extends UserManageBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys: the serialized user to display and an optional prompt text.
	 */
	public static final String INTENT_USERINFO = "UserInfoVO";
	public static final String INTENT_REFERINFO = "referInfo";

	private TextView referText;
	private TextView emailText;
	private Button sendEmailBtn;
	private Button submitBtn;

	private Context mcontext = null;
	private Intent homeIntent = null;
	private PatternUtil pu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		pu = PatternUtil.getInstance();
		initView();
	}

	private void initView() {
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_email_active_main, null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);

		top_textview.setText(R.string.EmailActiveActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		referText = (TextView) findViewById(R.id.afum_email_active_main_refer_txt);
		
		emailText = (TextView) findViewById(R.id.afum_email_active_main_txt_email);
		
		sendEmailBtn = (Button) findViewById(R.id.afum_email_active_main_sendemail_btn);
		sendEmailBtn.setOnClickListener(this);
		
		submitBtn = (Button) findViewById(R.id.afum_email_active_main_submit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);

		// Extras are read on every resume, so the screen reflects the intent it was launched with
		// each time it returns.
		homeIntent = this.getIntent();
		UserInfoVO userInfo = (UserInfoVO) homeIntent.getSerializableExtra(INTENT_USERINFO);
		String referInfo = homeIntent.getStringExtra(INTENT_REFERINFO);

		if (userInfo != null) {
			emailText.setText(userInfo.getEmail());
			// The password rides on the view tag so the submit button can reuse it without
			// displaying it.
			emailText.setTag(userInfo.getUserpassword());
		}
		
		if (!TextUtils.isEmpty(referInfo)) {
			referText.setText(referInfo);
		}
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View arg0) {
		// The clicked view is matched against each known control; other views do nothing.
		if (leftButton.equals(arg0)) {
			FinishActivity();
		}else if (sendEmailBtn.equals(arg0)) {
			String email=emailText.getText().toString();
			SelfAsyncTask task=SendEmailAgainForGuiFromServiceAsyncTask(sendEmailBtn);
			task.execute(email);
		}else if (submitBtn.equals(arg0)) {
			String email=emailText.getText().toString();
			// A missing tag becomes a null password, passed on to the login call as is.
			String password=emailText.getTag()==null?null:emailText.getTag().toString();
			SelfAsyncTask task=LoginV2FromServiceAsyncTask(submitBtn);
			task.execute(email,password);
		}
	}

	/**
	 * The button stays unclickable from creation until onFinishedExecute, which blocks duplicate
	 * requests while one is running.
	 */
	private SelfAsyncTask SendEmailAgainForGuiFromServiceAsyncTask(final Button excuteView) {
		if (excuteView != null) {
			excuteView.setClickable(false);
		}
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				// Without a session key no request is made and null is returned, which the UI side
				// reports as a network error.
				if (sessionkey != null) {
					String email = params[0];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.SendEmailAgainForGuiFromService(sessionkey, email);
					if (returnData != null) {
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					//网络请求异常，请检查网络
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
				     } else {
					if (!baseObject.isResultObj()) {
						if (baseObject.getReason() != null) {
					    	Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
						}
					} else {
						// On success the message shown comes from the reason field inside the
						// returned object.
						String successInfo=JSONDataUtils.JSONDataToString(baseObject.getObj(), "reason");
						showEmailConfirmDialog(mcontext,successInfo);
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

	/**
	 * Same pattern as the resend task, but it logs in with the email and password and handles the
	 * returned user data.
	 */
	private SelfAsyncTask LoginV2FromServiceAsyncTask(final Button excuteView) {
		if (excuteView != null) {
			excuteView.setClickable(false);
		}
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if (sessionkey != null) {
					String email = params[0];
					String password = params[1];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.NewLoginV2FromService(sessionkey, email, password);
					if (returnData != null) {
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject != null) {
					// A failed login whose user data has an email not yet verified gets an
					// explanatory dialog and returns early; any other failure shows the server
					// reason.
					if (!baseObject.isResultObj()) {
						String userdata = baseObject.getObj();
						if (userdata != null) {
							UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mcontext);
							UserInfoVO userInfo = uiu.JSONToUserInfoVO(userdata);
							if (!TextUtils.isEmpty(userInfo.getEmail())&&!userInfo.isAuthenticateemail()) {
								UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.EmailActiveActivity_title), getString(R.string.EmailActiveActivity_dialog_content));
								return;
							}
						}
						if (baseObject.getReason() != null) {
							Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
						}
					} else {
						String userdata = baseObject.getObj(); // 用户登陆成功后的数据
						if (userdata != null) {
							UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mcontext);
							UserInfoVO userInfo = uiu.JSONToUserInfoVO(userdata); // 得到用户数据
							// The account and post-login steps run only if saving succeeds, and
							// both screens close only if the post-login step reports success.
							if (uiu.saveUserInfo(userInfo)) { // 保存当前登录用户的对象数据
								AccountShare.getInstance(mcontext).setAccount(userInfo.getEmail());
								boolean isSuccess = AfterUserInfoChanged(userInfo.getId(),
										uiu.getUserName()); // 登录成功后的一些其他处理
								if (isSuccess) {
									CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
									FinishActivity(); // 关闭当前页面
								}
							}
						} else {
							Toast.makeText(mcontext, R.string.operate_error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(mcontext, R.string.net_exception,
							Toast.LENGTH_LONG).show();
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
	
	/**
	 * 
	 * 显示邮件已发送的提示对话框
	 *
	 */
	public void showEmailConfirmDialog(Context mcontext,String content){
		// The dialog is shown before its image and text are set, so they are filled into the
		// visible dialog.
		PicReferDialog dialog=new PicReferDialog(mcontext, 1);
		dialog.show();
		dialog.setImageId(R.drawable.afum_send_mail_logo);
		dialog.setContent(content);
	}

	/**
	 * 返回，设置返回的对象
	 */
	private void FinishActivity() {
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and always finishes with the launch intent; other keys fall
		// through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
