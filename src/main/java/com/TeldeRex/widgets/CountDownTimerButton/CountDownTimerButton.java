/*
 * A Button that sends a verification-code request when tapped, with a countdown that locks the
 * button and shows the seconds left. On each tap a registered listener supplies the context, phone
 * number and request kind, and a background task sends the request. The shared CountDownTimer can
 * be set with setTimeCount before the first tap; otherwise the first send creates a 60-second
 * timer that ticks each second. If the request returns nothing or reports failure, stopTimerCount
 * restores the label and clickability. For the two V2 request kinds, a failure response can
 * instead open a login dialog or move to mobile activation.
 */
package com.TeldeRex.widgets.CountDownTimerButton;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.drarorel.usercenter.activities.LoginActivity;
import com.AlvaTor.RUtil;
import com.TeldeRex.RegisterActivity;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 
 * 该类封装了发送验证码的功能。
 * 
 *
 */

public class CountDownTimerButton extends Button implements View.OnClickListener{
	
	/**
	 * Kept from the constructor and used to look up string resource ids by name.
	 */
	private Context mcontext;
	/**
	 * Supplies the data for each send; with no listener set, a tap does nothing.
	 */
	private OnTimerCountClickListener onTimerCountListener = null;
	/**
	 * Shared by setTimeCount, stopTimerCount, the tick callbacks and the send task; stays null
	 * until setTimeCount or the first send creates it, then is reused for later sends.
	 */
	private TimeCount timeCount = null;
	public CountDownTimerButton(Context context) {
		super(context);
		this.mcontext = context;
		// Each constructor registers the button as its own click listener; a later
		// setOnClickListener call would replace it, and taps would no longer send.
		this.setOnClickListener(this);
	}
	
	public CountDownTimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		this.setOnClickListener(this);
	}
	
	public CountDownTimerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mcontext = context;
		this.setOnClickListener(this);
	}
	
	/**
	 * 设置计时器
	 * 
	 * @param millisInFuture
	 * @param countDownInterval
	 */
	public void setTimeCount(long millisInFuture, long countDownInterval) {
		// Replaces any existing timer without cancelling it; calling this before the first tap
		// overrides the 60000 ms / 1000 ms default chosen in onPreExecute.
		timeCount = new TimeCount(millisInFuture, countDownInterval);
	}
	
	/**
	 * 
	 * 停止计时
	 * 
	 * @param showText 点击Button要显示的文字。
	 * 
	 */
	public void stopTimerCount(String showText){
		this.setText(showText);
		// Null when no send has happened and setTimeCount was never called; the text and
		// clickability are still restored.
		if (timeCount != null) {
			timeCount.cancel();
		}
		this.setClickable(true);
	}
	
	public void stopTimerCount(){ 
		// Restores the default send label, the same text that onFinish shows.
		this.stopTimerCount(this.getContext().getString(RUtil.getStringId(mcontext, "CountDownTimerButton_send_verfication")));
	}
	
	@Override
	public void onClick(View v) {
		if(onTimerCountListener != null){
			// The listener both reacts to the tap and returns the request data; a null return
			// means no request is sent and the timer is not started.
			VerificationInfo verficationInfo = onTimerCountListener.onClick(v);
			if(verficationInfo != null ){
				// A new task is made for each tap, since an AsyncTask instance can run only once.
				new SendVerificationAsyncTask(verficationInfo).execute();
			}
		}
	}
	
	
	
	/** 
     * 设置点击事件的监听器 
     * @param onTimerCountListener 
     */  
	public void setOnTimerCountClickListener(OnTimerCountClickListener onTimerCountListener){
		this.onTimerCountListener = onTimerCountListener;
	}

	/**
	 * Implemented by the owner of the button; its return value decides whether a send starts.
	 */
	public interface OnTimerCountClickListener{
		
		public VerificationInfo onClick(View v) ;
	}
	
	 /** 
     * 自定义计时器
     *  
     */  
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// Uses the int overload of setText, which resolves the resource id itself.
			CountDownTimerButton.this.setText(RUtil.getStringId(mcontext, "CountDownTimerButton_send_verfication"));
			CountDownTimerButton.this.setClickable(true);
			if(timeCount!=null){
				timeCount.cancel();
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Runs on every tick, so the button stays unclickable for the whole countdown.
			CountDownTimerButton.this.setClickable(false);
			// The label is prefix + whole seconds left + suffix; integer division truncates, so
			// 59999 ms shows 59 and 60000 ms shows 60.
			CountDownTimerButton.this.setText(CountDownTimerButton.this.getContext().getString(RUtil.getStringId(mcontext, "CountDownTimerButton_time_release_pre")) + millisUntilFinished / 1000+CountDownTimerButton.this.getContext().getString(RUtil.getStringId(mcontext, "CountDownTimerButton_time_release_suffix")));
		}
	}
	
	/**
	 * 
	 * 发送验证码的Task。
	 *
	 */
	class SendVerificationAsyncTask extends AsyncTask<String, Integer, BaseObjectVO> {
		/**
		 * Copied from VerificationInfo and shadowing the button's mcontext; the toasts, dialog and
		 * service calls in this task use this one.
		 */
		Context mcontext;
		String telphone;
		VerificationInfo.VerificationType type;
		
		public SendVerificationAsyncTask(VerificationInfo verficationInfo) {
			this.mcontext = verficationInfo.getMcontext();
			this.telphone = verficationInfo.getTelphone();
			this.type = verficationInfo.getType();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(timeCount ==  null){
				// Default countdown of 60000 ms with a tick every 1000 ms, so the label counts
				// down from 60.
				timeCount = new TimeCount(60000, 1000);
			}
			// Starts before the request goes out, so the button is locked during the network call;
			// onPostExecute stops it again on failure.
			timeCount.start();
		}
		
		@Override
		protected BaseObjectVO doInBackground(String... params) {
			BaseObjectVO baseObject = null;
			// Without a stored session key no request is sent and null is returned, which
			// onPostExecute reports as a network exception.
			String sessionkey  = UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
			if(sessionkey != null ){
				UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
				String returnData = null ;
				// Each VerificationType maps to its own service call; any other value leaves
				// returnData null.
				switch (type) {
				case CommonVerification:
					returnData = gdfs.doSendVerificationFromService(sessionkey, telphone);
					break;
				case UnRepeatVerification:
					returnData = gdfs.SendVerificationFromService(sessionkey, telphone);
					break;
				case UnRepeatVerificationV2_REG:
					returnData = gdfs.SendVerificationV2ByRegFromService(sessionkey, telphone);
					break;
				case UnRepeatVerificationV2_FP:
					returnData = gdfs.SendVerificationV2ByFindPwdFromService(sessionkey, telphone);
					break;
				case FindMobileVerification:
					returnData = gdfs.doSendFindMobileVerificationFromService(sessionkey, telphone);
					break;
				default:
					break;
				}
				if(returnData != null){
					baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
				}	
			}
			return baseObject;
		}

		@Override
		public void onPostExecute(BaseObjectVO baseObject) {
			// Null covers a missing session key, an unmatched type and an empty response.
			if(baseObject == null){
				CountDownTimerButton.this.stopTimerCount();
				Toast.makeText(mcontext, RUtil.getStringId(mcontext, "net_exception"), Toast.LENGTH_SHORT).show();
			}else{
				// On success nothing is done here, so the countdown keeps running until onFinish.
				if(!baseObject.isResultObj()){
					CountDownTimerButton.this.stopTimerCount();
					// Only the two V2 kinds read the response object for a follow-up code.
					if (type.equals(VerificationInfo.VerificationType.UnRepeatVerificationV2_REG) || type.equals(VerificationInfo.VerificationType.UnRepeatVerificationV2_FP)) {
						UserInfoShareprefrence spref = UserInfoShareprefrence.getInstance(mcontext);
						UserInfoVO useInfoObj = spref.JSONToUserInfoVO(baseObject.getObj());
						if(useInfoObj != null ){
							String respon = useInfoObj.getRespon();
							if(respon != null){
								// "DL" shows the login dialog with the server's reason, and "SJJH"
								// opens mobile activation; any other non-null code returns without
								// a toast.
								if(respon.equals("DL")){
									showInfoDialog(mcontext,baseObject.getReason(),telphone);
								}else if(respon.equals("SJJH")){
									IntentToUserManageActUtil.IntentToMobileActiveByRegAct(mcontext, telphone);						
								}
								return ;
							}
						}
					}
					// Reached for the other kinds, or for V2 kinds when the parsed object or its
					// code is null.
					if ( baseObject.getReason() != null ) {
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}

	/**
	 * 
	 * 显示提示对话框，点击右侧按钮后跳转到登录页面。
	 * 
	 * @param context
	 * @param string
	 * @param telphone
	 */
	public	void showInfoDialog(final Context context,String string,final String telphone){
		// The right button passes the phone number as "loginAccount" to LoginActivity, then closes
		// RegisterActivity by its simple class name.
		BaseDialog dialog = new BaseDialog(context);
		dialog.show();
		dialog.setTitle(RUtil.getDrawableId(context, "common_dialog_login_logo"),context.getString(RUtil.getStringId(context, "CountDownTimerButton_dialog_title")));
		dialog.setContent(string);
		dialog.setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener() {
			public void onButtonClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("loginAccount", telphone);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
				CloseActivityClass.closeActivityBySimpleName(RegisterActivity.class.getSimpleName());
			}
		});	
	}
}
