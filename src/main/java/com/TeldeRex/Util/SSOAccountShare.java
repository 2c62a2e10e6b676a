/*
 * Keeps one user record for single sign-on in a private SharedPreferences file. The record is
 * serialized to a string by UserInfoSharedPreference and stored under the key "ssoUserInfo".
 * getInstance returns a lazily created shared instance, and reads return null when nothing is
 * stored or the string cannot be turned back into an object.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.TeldeRex.VO.UserInfoVO;

import java.io.IOException;

/**
 * 保存SSO（单点登录）信息
 * 
 * <p>Class: SSOAccountShare</p>
 * <p>Function: 保存SSO信息</p>
 *
 */
public class SSOAccountShare {

	public static SSOAccountShare ausss = null;
	private SharedPreferences sharedPreferences = null;
	
	public SSOAccountShare(Context mcontext) {
		sharedPreferences = mcontext.getSharedPreferences("Drarorel_SSOUserInfo", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * SSOAccountShare单例
	 * @param mcontext
	 * @return
	 */
	public static SSOAccountShare getInstance(Context mcontext) {
		// Only the first caller's Context is used to open the file; later arguments are ignored.
		if (ausss == null) {
			ausss = new SSOAccountShare(mcontext);
		}
		return ausss;
	}
	
	/**
	 * 从本地取出保存的账户信息
	 * @return UserInfoVO
	 */
	public UserInfoVO getSSOUserInfo(){
		UserInfoVO uiv = null;
		if (sharedPreferences != null){
			String resultInfo = sharedPreferences.getString("ssoUserInfo", null);
			if (resultInfo != null){
				try {
					uiv = UserInfoSharedPreference.TranslateStringTOUserInfo(resultInfo);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return uiv;
	}
	
	/**
	 * 设置账户信息
	 * @param userInfo
	 */
	public void setSSOUserInfo(UserInfoVO userInfo){
		if (sharedPreferences != null){
			SharedPreferences.Editor edit = sharedPreferences.edit();
			try {
				// If serialization throws, nothing is put, and the commit that follows leaves any
				// previously stored record unchanged.
				edit.putString("ssoUserInfo", UserInfoSharedPreference.TranslateUserInfoTOString(userInfo));
			} catch (IOException e) {
			}
			edit.commit();
		}
	}
	
	/**
	 * 清除本地ssoUserInfo信息
	 */
	public void clearSSOInfo(){
		if (sharedPreferences != null){
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// clear() removes every key in this preferences file, not just "ssoUserInfo".
			edit.clear();
			edit.commit();
		}
	}
}
