/*
 * Drives SMS-based registration for the phone number passed in under INTENT_MOBILE. On create it
 * asks the server for a verification code and a number to text it to, and shows both. The send
 * button passes them to LoadSysSoft to send the SMS with SENDSMS_REQUESTCODE. When
 * onActivityResult sees that code, a second task verifies with the server. On success the screen
 * hands off to SMSRegisterActivity with the phone number and code. Both tasks share the same
 * retry, failure-dialog and session-key handling.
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
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.LoadSysSoft;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 短信验证注册Activity
 */
public class SMSVerifyRegisterActivity extends UserManageBaseActivity implements View.OnClickListener {

	/**
	 * 发送短信请求码
	 */
	public static final int SENDSMS_REQUESTCODE = 2;
	/**
	 * 携带的手机号码
	 */
	public static final String INTENT_MOBILE = "mobile";

	
	private Context mcontext = null;//上下文
	private Intent homeIntent = null;//HomeIntent
	/**
	 * Read once in onCreate; an empty value skips the code fetch, and only a null value stops
	 * verification in onActivityResult.
	 */
	private String mobile;//携带的手机号码
	private TextView receiptCodeTxt;//验证码Txt控件
	private TextView sendSMSNumTxt;//发送短信号码Txt控件
	private Button sendBtn;//发送Button


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		initView();
		homeIntent = getIntent();
		mobile = homeIntent.getStringExtra(INTENT_MOBILE);
		// Without a connection the two text fields stay blank, so a later tap on the send button
		// only shows the error toast.
		if(CheckInternet.getInstance(mcontext).checkInternet()){
			if(!TextUtils.isEmpty(mobile)){
				GetRegisterReceiptInfoFromServiceAsyncTask(mobile).execute();
			}
		}else{
			Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG).show();
		}
	}
	
	private void initView(){
		// The inflated layout must be attached to mainlayout before the findViewById lookups
		// below, or they find nothing.
		mainlayout.addView(LayoutInflater.from(mcontext).inflate(R.layout.afum_sms_verify_register_main, null));
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		top_textview.setText(R.string.SMSVerifyRegisterActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);
		
		receiptCodeTxt = (TextView)findViewById(R.id.afum_sms_verify_register_main_text_receiptcode_view);
		sendSMSNumTxt = (TextView)findViewById(R.id.afum_sms_verify_register_main_text_sendernum_view);
		sendBtn = (Button)findViewById(R.id.afum_sms_verify_register_main_sender_btn);
		sendBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(leftButton.equals(v)){
			FinishActivity();
		}else if(sendBtn.equals(v)){
			String receiptCode = receiptCodeTxt.getText().toString().trim();
			String sendSMSNum = sendSMSNumTxt.getText().toString().trim();
			// Both fields are filled only by a successful fetch, so this guard blocks sending
			// until the server has supplied a code and a number.
			if(!TextUtils.isEmpty(receiptCode) && !TextUtils.isEmpty(sendSMSNum)){
				// The request code passed here is the one onActivityResult matches before it
				// starts verification.
				new LoadSysSoft().SendInfoByMessage(mcontext, sendSMSNum, receiptCode,SENDSMS_REQUESTCODE);
			}else{
				Toast.makeText(mcontext, R.string.SMSVerifyRegisterActivity_toast_error_message, Toast.LENGTH_SHORT).show();;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(CheckInternet.getInstance(mcontext).checkInternet()){
			// resultCode is not checked, so any return from the SMS step with this request code
			// starts verification.
			if(SENDSMS_REQUESTCODE == requestCode && mobile != null){
				// The code is re-read from the text view, which holds the value the server
				// supplied in the fetch task.
				String receiptCode = receiptCodeTxt.getText().toString().trim();
				VerifyRegisterReceiptInfoToServiceAsyncTask(mobile, receiptCode).execute();
			}
		}else{
			Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 从服务器获取验证码和短信号码
	 */
	private SelfAsyncTask GetRegisterReceiptInfoFromServiceAsyncTask(final String mobilephone){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				// With no stored session key the task returns null, which onPostExecuteDeal
				// reports as a network exception.
				if( sessionkey != null ){
					// 失败时最多请求4次，无返回数据时不再重试
					for (int i = 0; i < 4; i++) {
						// Only a non-null failure reply repeats the call. For example fail, fail,
						// success makes three calls. Four failures return the last failure reply,
						// whose reason is then shown in a dialog.
						baseObject = requestDataFromService(sessionkey, mobilephone);
						if(baseObject == null || baseObject.isResultObj()){
							break;
						}
					}
				}
				return baseObject;
			}
			
			private BaseObjectVO requestDataFromService(String sessionkey,String mobilephone){
				BaseObjectVO baseObject = null;
				UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
				String returnData = gdfs.GetRegisterReceiptInfoFromService(sessionkey,mobilephone);
				if(returnData != null){
					baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
				}
				return baseObject;
			}
			
			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				// A null result means no session key, no reply, or a reply that could not be
				// parsed; all give the same toast.
				if(baseObject == null){
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
				}else if(!baseObject.isResultObj()){
					// A failure reply without a reason is dropped silently.
					if(baseObject.getReason() != null){
						UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.SMSVerifyRegisterActivity_dialog_title), baseObject.getReason());
					}
				}else{
					// The JSON key "itemObject" holds the verification code and "itemName" holds
					// the number to send the SMS to.
					String receiptCode = JSONDataUtils.JSONDataToString(baseObject.getObj(), "itemObject");
					String senderSMSNum = JSONDataUtils.JSONDataToString(baseObject.getObj(), "itemName");
					if(!TextUtils.isEmpty(receiptCode) && !TextUtils.isEmpty(senderSMSNum)){
						receiptCodeTxt.setText(receiptCode);
						sendSMSNumTxt.setText(senderSMSNum);
					}else{
						Toast.makeText(mcontext, R.string.SMSVerifyRegisterActivity_toast_error_message, Toast.LENGTH_SHORT).show();;
					}
				}
			}

			@Override
			public void onFinishedExecute() {
			}

		});
		return sat;
	}
	
	/**
	 * 验证发送短信后得到的返回信息和验证码
	 */
	private SelfAsyncTask VerifyRegisterReceiptInfoToServiceAsyncTask(final String mobilephone,final String receiptCode){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if( sessionkey != null ){
					// 失败时最多请求4次，无返回数据时不再重试
					for (int i = 0; i < 4; i++) {
						baseObject = requestDataFromService(sessionkey, mobilephone);
						if(baseObject == null || baseObject.isResultObj()){
							break;
						}
					}
				}
				return baseObject;
			}
			
			private BaseObjectVO requestDataFromService(String sessionkey,String mobilephone){
				BaseObjectVO baseObject = null;
				UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
				// The request carries the session key and the phone number; the code captured by
				// this task is used only in the success branch below.
				String returnData = gdfs.VerifyRegisterReceiptInfoFromServiceService(sessionkey,mobilephone);
				if(returnData != null){
					baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
				}
				return baseObject;
			}
			
			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if(baseObject == null){
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
				}else if(!baseObject.isResultObj()){
					if(baseObject.getReason() != null){
						UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.SMSVerifyRegisterActivity_dialog_title), baseObject.getReason());
					}
				}else{
					//验证成功，进入注册页面
					Intent intent = new Intent();
					intent.setClass(mcontext, SMSRegisterActivity.class);
					intent.putExtra(INTENT_MOBILE, mobilephone);
					intent.putExtra("receiptCode", receiptCode);
					startActivity(intent);
					UserManageActTransUtilty.RightPushInTrans(SMSVerifyRegisterActivity.this);
					// Finishing after the push transition means back from the registration screen
					// does not return here.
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
	 * 完成Activity并返回要返回的数据
	 */
	private void FinishActivity(){
		// Sends the launching intent back unchanged with RESULT_OK, both from the back arrow and
		// from the back key.
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinishActivity();
		}
		return false;
	}
}
