/*
 * Screen that confirms a mobile number for an existing user with an SMS code or temporary
 * password. A countdown button requests the code once the number passes the phone pattern check.
 * The submit button checks the number and a non-empty code, then a background task sends them with
 * the stored session key. On a positive reply the returned user info is saved and the screen
 * closes, while failures are shown in a dialog or toast. A phone number already stored locally is
 * filled in on resume and locked against editing, and the back button, back key and a positive
 * reply all leave through FinishActivity with RESULT_OK.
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
import android.widget.Toast;

import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * 
 * @功能描述 短信或者临时密码的激活页面
 */
public class UserVerityActivity extends UserManageBaseActivity implements View.OnClickListener
{
	private Context mcontext;
	private EditText et_mobile;
	private CountDownTimerButton btn_checking;
	private EditText et_checkpwd;
	private Button submit_btn;
	/**
	 * Captured once in onCreate, unlike the password screen, which reads it on each resume; it is
	 * returned by FinishActivity.
	 */
	private Intent homeIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		homeIntent = getIntent();
		initView();
	}
	
	private void initView()
	{
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_userverify_main, null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		top_textview.setText(R.string.UserVerityActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.userverify_main_submit_btn);
		submit_btn.setOnClickListener(this);
		et_mobile = (EditText) findViewById(R.id.afum_userverify_main_txt_telphone);
		et_mobile.setHint(R.string.UserVerityActivity_edittext_hint);
		btn_checking = (CountDownTimerButton) findViewById(R.id.afum_userverify_main_btn_checking);
		et_checkpwd = (EditText) findViewById(R.id.afum_userverify_main_txt_testingpwd);
		// The countdown button asks this listener for request details on each press. When the
		// number fails checkTelPhone2 it shows the phone hint and returns null; otherwise it
		// returns a VerificationInfo for that number with type UnRepeatVerification.
		btn_checking.setOnTimerCountClickListener(new CountDownTimerButton.OnTimerCountClickListener()
		{
			
			@Override
			public VerificationInfo onClick(View v)
			{
				String mobile = et_mobile.getText().toString().trim();
				VerificationInfo info = null;
				if (!PatternUtil.getInstance().checkTelPhone2(mobile))
				{
					showInfoDialog(mcontext, getString(R.string.telphone_refer_info));
				}
				else
				{
					info = new VerificationInfo(mcontext, mobile, VerificationInfo.VerificationType.UnRepeatVerification);
				}
				return info;
			}
		});
	}
	
	private void showInfoDialog(Context mcontext, String content)
	{
		UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.UserVerityActivity_dialog_title), content);
	}
	
	@Override
	protected void onResume()
	{
		super.onStaticResume(this, null);
		// Runs on every resume, so a stored number overwrites whatever was typed; a null or empty
		// stored number leaves the field editable.
		String mobile = UserInfoSharedPreference.getInstance(mcontext).getTelphone();
		if (mobile != null && mobile.length() != 0)
		{
			et_mobile.setText(mobile);
			et_mobile.setSelected(false);
			// Made non-focusable so the prefilled number cannot be edited; nothing here makes it
			// focusable again.
			et_mobile.setFocusable(false);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onStaticPause(this, null);
	}
	
	@Override
	public void onClick(View v)
	{
		if (leftButton.equals(v))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.UserVerityActivity_statistic_module),
				getString(R.string.UserVerityActivity_btn_back));
			FinishActivity();
		}
		else if (submit_btn.equals(v))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.UserVerityActivity_statistic_module),
				getString(R.string.UserVerityActivity_btn_submit));
			String mobile = et_mobile.getText().toString().trim();
			String checkpwd = et_checkpwd.getText().toString().trim();
			// The number is checked before the code, so when both are bad only the phone hint
			// appears.
			if (!PatternUtil.getInstance().checkTelPhone2(mobile))
			{
				showInfoDialog(mcontext, getString(R.string.telphone_refer_info));
			}
			else if (checkpwd == null || "".equals(checkpwd))
			{
				showInfoDialog(mcontext, getString(R.string.checkpwd_refer_info));
			}
			else
			{
				SelfAsyncTask task = OldUserConfirmationVerificationAsyncTask();
				// Index 0 is the number and index 1 the code, the order in which
				// doInBackgroundDeal reads them.
				String[] ss =
				{
					mobile, checkpwd
				};
				// Same start path as on the password screen: AsyncTask instances go through the
				// instrumentation wrapper.
				if (!(task instanceof AsyncTask))
				{
					task.execute(ss);
				}
				else
				{
					AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
				}
			}
		}
	}
	
	// 老用户激活
	private SelfAsyncTask OldUserConfirmationVerificationAsyncTask()
	{
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface()
		{
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params)
			{
				BaseObjectVO baseObject = null;
				// No session key means no request and a null result, which onPostExecuteDeal
				// reports as a network error.
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if (sessionkey != null)
				{
					String mobilephone = params[0];
					String verification = params[1];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.OldUserConfirmationVerificationFromServcice(sessionkey, mobilephone, verification);
					if (returnData != null)
					{
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}
			
			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject)
			{
				// Unlike the password screen, a null result shows the network-error toast instead
				// of staying silent.
				if (baseObject == null)
				{
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!baseObject.isResultObj())
				{
					// A rejected reply with no reason shows nothing and keeps the screen open.
					if (baseObject.getReason() != null)
					{
						showInfoDialog(mcontext, baseObject.getReason());
					}
				}
				else
				{
					UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mcontext);
					// The screen closes after any positive reply, but the success toast appears
					// only when the returned user info was saved.
					boolean flag = uiu.SaveUserInfo(baseObject.getObj());
					if (flag)
					{
						Toast.makeText(mcontext, R.string.UserVerityActivity_toast_mobile_active_success, Toast.LENGTH_SHORT).show();
					}
					FinishActivity();
				}
			}
			
			@Override
			public void onFinishedExecute()
			{
				
			}
			
		});
		return sat;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first down event of a held back key closes the screen, so auto-repeat does not
		// call finish again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			FinishActivity();
		}
		// False is returned for every key, including back, and super.onKeyDown is never called
		// here.
		return false;
	}
	
	private void FinishActivity()
	{
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
}
