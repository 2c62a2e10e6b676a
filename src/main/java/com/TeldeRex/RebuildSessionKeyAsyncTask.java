/*
 * Runs in the background to renew the session key. It proceeds only when a session key is stored
 * locally and the stored login state is true. It sends the key and the given build info to the
 * server and writes the new key into the saved user info. It returns null in every case.
 */
package com.TeldeRex;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 从本地登录信息重新构建SessionKey
 * 
 */
public class RebuildSessionKeyAsyncTask extends AsyncTask<String, Integer, String> {

	public Activity mactivity;

	/**
	 * Passed through unchanged to the server request that builds the session key.
	 */
	SessionKeyBuildInfoVO mSessionBuild;

	public RebuildSessionKeyAsyncTask(Activity activity,
			SessionKeyBuildInfoVO sessionBuild) {
		this.mactivity = activity;
		this.mSessionBuild = sessionBuild;
		
	}

	@Override
	protected String doInBackground(String... params) {

		// ---------------------------------
		// 1.检查本地是否存有用户信息
		// 2.如果有,进行重建SessionKey,无,什么也不做
		String sessionkey = UserInfoShareprefrence.getInstance(mactivity)
				.getLocalSessionKey();
		boolean loginStatus = UserInfoShareprefrence.getInstance(mactivity).getLoginState();

		// 如果有本地登录信息进行SessionKey的重建
		if (sessionkey != null&&loginStatus) {
			UserInfoDataFromService gdfs = UserInfoDataFromService
					.getInstance(mactivity);
			String returnData = gdfs.getSessionKeyFromService(mactivity,
					sessionkey, mSessionBuild);
			if (returnData != null) {
				// 接收返回的生成的SessionKey
				BaseObjectVO baseObject = new BaseObjectVO();
				baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
				// Storage changes only on a success result whose obj is non-empty; any other
				// response leaves the saved user info as it was.
				if (baseObject.isResultObj()) {
					String session = baseObject.getObj();
					if (!TextUtils.isEmpty(session)) {
						UserInfoShareprefrence uus = UserInfoShareprefrence
								.getInstance(mactivity);
						// The saved user info is reloaded, only its session key is replaced, and
						// it is written back, so all other fields keep their stored values.
						UserInfoVO userinfo = uus.getUserInfo();
						userinfo.setSessionKey(session);
						uus.saveUserInfo(userinfo);
					}
				}
			}
		} 

		return null;
	}

}
