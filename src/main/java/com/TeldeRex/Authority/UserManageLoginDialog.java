/*
 * Builds the login prompt dialog whose buttons send the user to the login or registration screens.
 * Each button listener first checks network access and shows a toast when offline. Otherwise the
 * login listeners open the single sign-on login screen when a shared single sign-on account is
 * stored, and the normal login screen, carrying the session key info and broadcast receiver, when
 * it is not. The context given to the constructor is kept for string lookups, the network check
 * and starting these screens.
 */
package com.TeldeRex.Authority;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.PicReferDialog;
import com.drarorel.usercenter.utils.LoginBroadcastReceiver;
import com.TeldeRex.R;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;

public class UserManageLoginDialog extends PicReferDialog{

	private Context mcontext;
	public UserManageLoginDialog(Context context) {
		super(context, 3);
		this.mcontext = context;
	}

	public void setTitleLayoutText(String tvText){
		// Null or empty text leaves the title layout untouched, so it keeps whatever visibility
		// the base dialog gave it.
		if(!TextUtils.isEmpty(tvText)){
			tv_title.setText(tvText);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setImageResource(int imgResId){
		setImageId(imgResId);
	}
	
	public void setUpBtnName(String btnName){
		// Sets the upper button label and fills the other two labels with the localized login and
		// register strings.
		setBtnName(btnName, mcontext.getString(R.string.UserManageLoginDialog_btn_login),mcontext.getString(R.string.UserManageLoginDialog_btn_register));
	}
	
	/**
	 * 设置跳转到登录界面的页面
	 * @param sessionKeyInfo
	 * @param loginBroadcastReceiver
	 */
	public void setLoginBtnClickListener(final SessionKeyBuildInfoVO sessionKeyInfo,
			final LoginBroadcastReceiver loginBroadcastReceiver){
		setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {
			
			@Override
			public void onButtonClick(View v) {
				// When offline, the click only shows the toast and opens no screen.
				if (!CheckInternet.getInstance(mcontext).checkInternet()) {
					Toast.makeText(mcontext, R.string.no_net_info,
							Toast.LENGTH_LONG).show();
				} else {
					//判断是否有SSO帐号登录成功，如果登录成功，则将intent直接跳转至SSO登录界面
					UserInfoVO userSSOInfo = SSOAccountShare.getInstance(mcontext).getSSOUserInfo();
					// A stored single sign-on user bypasses the normal login path, so the session
					// key info is not used in that case.
					if(userSSOInfo!=null){
						IntentToUserManageActUtil
						.IntentToSSOLoginAct(mcontext , userSSOInfo, loginBroadcastReceiver);
					}else{
						IntentToUserManageActUtil
						.IntentToLoginAct(mcontext, sessionKeyInfo,
								loginBroadcastReceiver);
					}
				
				}
			}
		});
	}
	
	/**
	 * 设置跳转到登录界面的页面
	 * @param sessionKeyInfo
	 * @param loginBroadcastReceiver
	 */
	public void setLoginBtnClickListenerRight(final SessionKeyBuildInfoVO sessionKeyInfo,
			final LoginBroadcastReceiver loginBroadcastReceiver){
		// Routes the same way as setLoginBtnClickListener but goes through the right-button
		// setter, which setRegisterBtnClickListener also uses.
		setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener() {
			
			@Override
			public void onButtonClick(View v) {
				if (!CheckInternet.getInstance(mcontext).checkInternet()) {
					Toast.makeText(mcontext, R.string.no_net_info,
							Toast.LENGTH_LONG).show();
				} else {
					//判断是否有SSO帐号登录成功，如果登录成功，则将intent直接跳转至SSO登录界面
					UserInfoVO userSSOInfo = SSOAccountShare.getInstance(mcontext).getSSOUserInfo();
					if(userSSOInfo!=null){
						IntentToUserManageActUtil
						.IntentToSSOLoginAct(mcontext , userSSOInfo, loginBroadcastReceiver);
					}else{
						IntentToUserManageActUtil
						.IntentToLoginAct(mcontext, sessionKeyInfo,
								loginBroadcastReceiver);
					}
				
				}
			}
		});
	}

	/**
	 * 设置跳转至注册界面的方法
	 * @param sessionKeyInfo
	 */
	public void setRegisterBtnClickListener(final SessionKeyBuildInfoVO sessionKeyInfo){
		setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener() {
			
			@Override
			public void onButtonClick(View v) {
				if (!CheckInternet.getInstance(mcontext).checkInternet()) {
					Toast.makeText(mcontext, R.string.no_net_info,
							Toast.LENGTH_LONG).show();
				} else {
					// The stored context must be an Activity here, or the cast throws
					// ClassCastException when the button is clicked.
					IntentToUserManageActUtil
					.IntentToRegisterAct((Activity)mcontext , sessionKeyInfo);
				}
			}
		});
	}

	public void setBtnOnClickListener(AbsBaseDialog.DialogUpBtnOnClickListener btnOnClickListener){
		setDialogUpBtnOnClickListener(btnOnClickListener);
	}

}
