/*
 * Binds an email address to the signed-in account. The email field autocompletes from the first
 * character typed and is prefilled from the launching intent's "Email" extra. On submit, the email
 * format is checked, then the password must be non-empty. Only then does an async task send both
 * with the stored session key. A failure reason is shown in a dialog. A success either opens a
 * confirmation dialog whose button closes the screen, or closes it at once. The back arrow and
 * back key return RESULT_OK with the launching intent.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.PicReferDialog;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.SpinnerListCursorAdpter;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 绑定邮箱Activity
 */
public class TieEmailActivity extends UserManageBaseActivity implements View.OnClickListener {

	private Context mcontext;
	//邮箱
	private AutoCompleteTextView edit_email;
	//密码
	private EditText edit_pwd;
	//完成
	private Button submit_btn;
	//homeintent
	private Intent homeIntent;
	private PatternUtil pu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		homeIntent = getIntent();
		pu = PatternUtil.getInstance();
		initView();
	}
	
	private void initView() {
		mainlayout.addView(LayoutInflater.from(mcontext).inflate(R.layout.afum_tie_email_main, null));
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		top_textview.setText(R.string.TieEmailActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);
		edit_pwd = (EditText) findViewById(R.id.afum_tie_email_main_pwd_edit);
		
		submit_btn = (Button) findViewById(R.id.afum_tie_email_main_submit_btn);
		submit_btn.setOnClickListener(this);
		edit_email = (AutoCompleteTextView) findViewById(R.id.afum_tie_email_main_email_edt);
		SpinnerListCursorAdpter adpter = UserManagerUtil.getInstance().getCursorAdpter(mcontext, 0);
		// A threshold of 1 shows suggestions from the adapter as soon as one character is typed.
		edit_email.setThreshold(1);
		edit_email.setAdapter(adpter);
	}
	
	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
		// Prefilling only an empty field keeps text the user typed from being overwritten when the
		// screen resumes.
		if (edit_email.getText().length() == 0) {
			String email = getIntent().getStringExtra("Email");
			edit_email.setText(email);
		}
	}
	
	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View v) {
		if(leftButton.equals(v)){
			//返回按钮
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.TieEmailActivity_statistic_module), getString(R.string.TieEmailActivity_btn_back));
			FinishActivity();
		}else if(submit_btn.equals(v)){
			
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.TieEmailActivity_statistic_module), getString(R.string.TieEmailActivity_btn_submit));
			
			String email = edit_email.getText().toString().trim();
			String _password = edit_pwd.getText().toString().trim();
			
			//判断邮箱是否合法
			if(!PatternUtil.getInstance().checkEmail(email)){
				showInfoDialog(mcontext, getString(R.string.email_refer_info));
				return;
			}
			//判断密码是否为空
			if(TextUtils.isEmpty(_password)){
				showInfoDialog(mcontext, getString(R.string.password_refer_info));
				return;
			}
			// 绑定请求
			TieEmailAsyncTask().execute(email,_password);
		}

	}
	
	private void showInfoDialog(Context mcontext,String content){
		UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.TieEmailActivity_dialog_title), content);
	}

	/**
	 * 绑定邮箱异步任务
	 */
	private SelfAsyncTask TieEmailAsyncTask(){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				// With no session key no request is made and null is returned.
				if( sessionkey != null ){
					String email = params[0];
					String _password = params[1];
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.TieEmailFromServcice(sessionkey, email, _password);
					if(returnData != null){
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}
			
			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				// A null result (no session key, no reply, or unparsable data) is ignored and the
				// screen stays open with no message.
				if(baseObject == null){
					return;
				}
				if(!baseObject.isResultObj()){
					if(baseObject.getReason() != null){
						showInfoDialog(mcontext, baseObject.getReason());
					}
				}else{

					// Successful replies with an object show its "reason" text in the confirmation
					// dialog. Replies without one close the screen directly, without setting a
					// result.
					String objStr = baseObject.getObj();
		    		if(objStr != null){
						String resultData = JSONDataUtils.JSONDataToString(objStr, "reason");
						showEmailConfirmDialog(mcontext, resultData);
		    		}else{
		    			finish();
		    		}
					
				}
			}

			@Override
			public void onFinishedExecute() {}

		});
		return sat;
	}
	
	/**
	 * 显示邮箱确认对话框
	 */
	public void showEmailConfirmDialog(Context mcontext,String refer){
		PicReferDialog dialog = new PicReferDialog(mcontext, 1);
		// The dialog is shown before its image, text and button listener are set.
		dialog.show();
		dialog.setImageId(R.drawable.afum_send_mail_logo);//联系方式邮箱有待确认，显示邮箱确认对话框
		dialog.setContent(refer);
		dialog.setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener() {
			
			@Override
			public void onButtonClick(View arg0) {
				// In the object branch the screen closes only through this button.
				finish();
			}
		});
	}
	
	/**
	 * 完成Activity并返回要返回的数据
	 */
	private void FinishActivity(){
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of zero means a held back key triggers FinishActivity once,
		// not on every repeat event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FinishActivity();
		}
		return false;
	}
}
