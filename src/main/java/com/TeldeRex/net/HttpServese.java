/*
 * Asks the server for the current user's verification status. It sends a POST with the method name
 * getAuthenticateStatus and the session key read from local user preferences, then returns the raw
 * response text. If anything thrown during the request is caught, the method prints it and returns
 * null.
 */
package com.TeldeRex.net;

import android.content.Context;

import com.TeldeRex.Util.UserInfoSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpServese {
	/**
	 * 查询用户验证状态信息
	 */
	public static String getUserAuthStatus(Context mcontext){
		String data=null;
		// The session key is read before the try block, so whatever the preferences hold,
		// including null, is sent as the sessionKey parameter.
		String sessionKey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
		try {
			List<BasicNameValuePair> parameters=new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("m", "getAuthenticateStatus"));
			parameters.add(new BasicNameValuePair("sessionKey", sessionKey));
			data= UserInfoDataFromService.getInstance(mcontext).httpPost("http://services.example/UserService/UserDataNewServlet", parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
