/*
 * Screen for changing the signed-in user's password. The user types the old and new password, and
 * the input is checked locally before a background task sends both to the user service with the
 * stored session key. onCreate builds the view through inherited layout fields, and onResume keeps
 * the launching intent. The back button, the back key and a saved success all leave through
 * FinishActivity, which returns RESULT_OK with that intent and plays the back animation.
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
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * 
 * @功能描述 修改密码
 * 
 */
public class UpdatePasswordActivity extends UserManageBaseActivity implements View.OnClickListener
{
	private Context mcontext = null;
	private EditText et_newpwd;
	private EditText et_oldpwd;
	private Button submit_btn;
	/**
	 * Set in onResume from getIntent() and handed back unchanged by setResult in FinishActivity.
	 */
	private Intent homeIntent = null;
	private PatternUtil pu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registers the screen with the base class before initView, which uses the inherited
		// mainlayout, top_textview and leftButton fields.
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		pu = PatternUtil.getInstance();
		initView();
	}
	
	private void initView()
	{
		// The screen's layout is inflated without a parent and appended to the inherited
		// mainlayout instead of being set as the content view.
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_updatepwd_main, null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		top_textview.setText(R.string.UpdatePasswordActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.updatepwd_main_submit_btn);
		submit_btn.setOnClickListener(this);
		et_oldpwd = (EditText) findViewById(R.id.updatepwd_main_oldpwd_edt);
		et_newpwd = (EditText) findViewById(R.id.updatepwd_main_newpwd_edt);
	}
	
	@Override
	protected void onResume()
	{
		super.onStaticResume(this, null);
		homeIntent = getIntent();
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
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.UpdatePasswordActivity_statistic_module),
				getString(R.string.UpdatePasswordActivity_btn_back));
			FinishActivity();
		}
		else if (submit_btn.equals(v))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.UpdatePasswordActivity_statistic_module),
				getString(R.string.UpdatePasswordActivity_btn_submit));
			// Both fields are trimmed, so outer spaces neither count toward the pattern check nor
			// make two passwords differ: " abc123" and "abc123 " both become "abc123" and hit the
			// same-password alert below.
			String oldPwd = et_oldpwd.getText().toString().trim();
			String newPwd = et_newpwd.getText().toString().trim();
			// Checks run in order and stop at the first failure; a bad old password and a bad new
			// password get the same hint text.
			if (!pu.checkPassword(oldPwd))
			{
				showAlert(mcontext, getString(R.string.password_refer_info));
			}
			else if (!pu.checkPassword(newPwd))
			{
				showAlert(mcontext, getString(R.string.password_refer_info));
			}
			else if (oldPwd.equals(newPwd))
			{
				showAlert(mcontext, getString(R.string.UpdatePasswordActivity_dialog_content_error_pwd));
			}
			else
			{
				SelfAsyncTask task = UpdatePasswordAsyncTask();
				// Order matters: doInBackgroundDeal reads index 0 as the old password and index 1
				// as the new one.
				String[] ss =
				{
					oldPwd, newPwd
				};
				// An AsyncTask is started through the instrumentation wrapper with the same two
				// arguments; any other SelfAsyncTask runs its own execute.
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
	
	public void showAlert(Context context, String messageString)
	{
		UserManageConstantDialog.showInfoDialog(context, getString(R.string.UpdatePasswordActivity_dialog_title), messageString);
	}
	
	private SelfAsyncTask UpdatePasswordAsyncTask()
	{
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface()
		{
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params)
			{
				BaseObjectVO baseObject = null;
				// Without a stored session key no request is made and null is returned, which
				// onPostExecuteDeal ignores.
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if (sessionkey != null)
				{
					String oldPassword = params[0];
					String newPassWord = params[1];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					// The service call takes the new password before the old one, the reverse of
					// the params array.
					String returnData = gdfs.NewUpdatePasswordFromService(sessionkey, newPassWord, oldPassword);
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
				
				// A null result, from a missing session key or no reply, leaves the screen open
				// with no message.
				if (baseObject == null)
				{
					return;
				}
				if (!baseObject.isResultObj())
				{
					if (baseObject.getReason() != null)
					{
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					String userData = baseObject.getObj();
					UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mcontext);
					// The screen closes only if saving the returned user data succeeds; a failed
					// save shows nothing and the screen stays open.
					boolean flag = uiu.SaveUserInfo(userData);
					if (flag)
					{
						Toast.makeText(mcontext, R.string.UpdatePasswordActivity_toast_update_pwd_success, Toast.LENGTH_SHORT).show();
						FinishActivity();
					}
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
		// The back key is consumed here so that closing goes through FinishActivity with its
		// result and animation; other keys go to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			UpdatePasswordActivity.this.FinishActivity();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private void FinishActivity()
	{
		// The result is set before finish() so the caller receives RESULT_OK, and the transition
		// is applied right after finish() so it replaces the default animation.
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
	
}
