/*
 * Obtains a session key from the user service, either in the calling thread or through a
 * background task. Both paths start from getSessionkeyBuildeInfo, which packs the stored AES key,
 * a fixed app name and the app version into a SessionKeyBuildInfoVO. The synchronous path sends a
 * query built from that info and extracts the key from the reply using the same AES key. A single
 * shared instance holds the most recent context.
 */
package com.drarorel.dossier.medicalrecord.usercenter.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.drarorel.dossier.util.PhoneInfoUtils;
import com.TeldeRex.RebuildSessionKeyAsyncTask;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

public class EpSessionKeyUtility
{

	private static EpSessionKeyUtility sku = null;

	private Context mcontext = null;

	public EpSessionKeyUtility(Context c)
	{
		mcontext = c;
	}

	/**
	 * The context from the latest call replaces any earlier one.
	 * AsyncReBuildSessionKeyFromService casts it to Activity, so a non-Activity caller makes
	 * that cast throw.
	 */
	public static EpSessionKeyUtility getInstance(Context mcontext)
	{
		if (sku == null)
		{
			sku = new EpSessionKeyUtility(mcontext);
		}
		sku.mcontext = mcontext;
		return sku;
	}

	public void AsyncReBuildSessionKeyFromService()
	{
		SessionKeyBuildInfoVO sessionBuild = getSessionkeyBuildeInfo();
		RebuildSessionKeyAsyncTask task = new RebuildSessionKeyAsyncTask(
				(Activity) mcontext, sessionBuild);

		String[] params = new String[0];
		// A task that is an AsyncTask is started through AsyncTaskInstrumentation with an empty
		// parameter array; anything else is executed directly.
		if (!(task instanceof AsyncTask))
		{
			task.execute(params);
		}
		else
		{
		    AsyncTaskInstrumentation.execute((AsyncTask)task, params);
		}

	}

	/**
	 * Runs the service call in the calling thread and returns its result directly; a null reply
	 * gives a null key.
	 */
	public String getSessionKeyFromService()
	{
		String sessionkey = null;

		SessionKeyBuildInfoVO sessionKeyInfo = getSessionkeyBuildeInfo();
		SessionKeyUtil skutil = new SessionKeyUtil();
		String SessionkeyQryData = skutil.sessionkeyNeedInfo(mcontext,
				sessionKeyInfo);

		String data = UserInfoDataFromService.getInstance(mcontext)
				.getSessionKeyFromService(null, SessionkeyQryData,
						PhoneInfoUtils.getInstance(mcontext).getAppVersionNum());
		if (null != data)
		{
		    sessionkey = skutil.getsessionKeyFromData(data, sessionKeyInfo.getAesKey());
		}
		return sessionkey;
	}

	/**
	 * A new object is built on each call, so the AES key and the version are read again every
	 * time.
	 */
	public SessionKeyBuildInfoVO getSessionkeyBuildeInfo()
	{

		SessionKeyBuildInfoVO sessionKeyInfo = new SessionKeyBuildInfoVO();

		UserInfoSharedPreference userInfo = UserInfoSharedPreference
				.getInstance(mcontext);
		sessionKeyInfo.setAesKey(userInfo.getAESKey());
		sessionKeyInfo.setAppName("medchart_for_android");
		String appVersionName = PhoneInfoUtils.getInstance(mcontext)
				.getAppVersionNum();
		sessionKeyInfo.setAppVersionName(appVersionName);

		return sessionKeyInfo;
	}
}
