/*
 * Holds constants and builds the user-service request addresses. Most getters join a root address,
 * read from a string resource, with a fixed servlet path ending in '?', so callers can append
 * query parameters directly.
 */
package com.TeldeRex;

import android.content.Context;

/**
 * 常量类
 * 
 * 
 */
public class UserManageConstantData
{
	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static int UserDBVersion = 1;

	public static final String INTENT_LOGINBROADCASERECEIVER = "loginBroadCaseReceiver";
	public static final String INTENT_SESSIONINFO = "sessionKeyInfo";

	
	public static final String Contact = "http://wireless.vendor.example/static/public/ad/contact.html?";
	public static final String Privacy = "http://wireless.vendor.example/static/public/ad/privacy.html?";
	
	
	public static String getUserInfoUrl(Context context)
	{
		return userSystemRootUrl(context) + "/UserService/UserDataNewServlet?";
	}
	
	public static String getOldUserInfoUrl(Context context)
	{
		return userSystemRootUrl(context) + "/UserService/UserDataServlet?";
	}
	
	/**
	 * Needs a Context only to read the string resource; the invite-code address is fixed and does
	 * not use it.
	 */
	private static String userSystemRootUrl(Context context)
	{
		return context.getString(R.string.user_system_root_url);
	}

	//验证邀请码
	public static String getVerifyInviteCodeUrl()
	{
		return "https://userextend.vendor.example/user-extend/invitecode/saveInviteInfo";
	}

	public static String getWithdrawVerifyCode(Context context)
	{
		return userSystemRootUrl(context) + "/UserService/service/sms/code?";
	}

}
