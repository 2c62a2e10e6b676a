/*
 * Obtains a session key from the server or rebinds the device, using build info made from the
 * stored AES key, the fixed app name medchart and the app version. getSessionkeyBuildeInfo feeds
 * both the blocking request in getSessionKeyFromService and the RebuildSessionKeyAsyncTask started
 * by AsyncReBuildSessionKeyFromService. The login dialogs reach it through the shared instance
 * from getInstance.
 */
package com.drarorel.dossier.xinshulinutil;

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

/**
 * 从网络获取sessionkey或绑定设备
 */
public class EpSessionKeyUtility
{
	private static EpSessionKeyUtility sku = null;
	private Context mcontext = null;

	public EpSessionKeyUtility(Context context)
	{
		this.mcontext = context;
	}

	/**
	 * This is a lazy singleton without synchronisation. The context from the latest call replaces
	 * any earlier one.
	 */
	public static EpSessionKeyUtility getInstance(Context context)
	{
		if (sku == null)
		{
			sku = new EpSessionKeyUtility(context);
		}
		sku.mcontext = context;
		return sku;
	}

	/**
	 * 获取或重建sessionkey
	 * 
	 * @return
	 */
	public String getSessionKeyFromService()
	{
		String sessionkey = null;

		SessionKeyBuildInfoVO sessionKeyInfo = getSessionkeyBuildeInfo();
		// One build-info object serves both the request and the parse of the reply. That way the
		// key is extracted with the same AES key that went into the device info.
		String deviceInfo = new SessionKeyUtil().sessionkeyNeedInfo(mcontext, sessionKeyInfo);
		String data = UserInfoDataFromService.getInstance(mcontext).getSessionKeyFromService(null, deviceInfo,
				PhoneInfoUtils.getInstance(mcontext).getAppVersionNum());

		// With no reply data, the method returns null, so callers must handle a missing session
		// key.
		if (data != null)
		{
			sessionkey = new SessionKeyUtil().getsessionKeyFromData(data, sessionKeyInfo.getAesKey());
		}

		return sessionkey;
	}

	/**
	 * 异步方法重新绑定设备
	 * 
	 * @param activity
	 *            activity
	 */
	public void AsyncReBuildSessionKeyFromService(Activity activity)
	{
		SessionKeyBuildInfoVO sessionBuild = getSessionkeyBuildeInfo();
		RebuildSessionKeyAsyncTask task = new RebuildSessionKeyAsyncTask(activity, sessionBuild);
		String[] params = new String[0];
		// An AsyncTask is started through AsyncTaskInstrumentation.execute, which wraps the run
		// for the instrumentation library. Any other task type has execute called on it directly,
		// and both receive an empty parameter array.
		if (!(task instanceof AsyncTask))
		{
			task.execute(params);
		}
		else
		{
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * get SessionkeyBuildeInfo
	 * 
	 * @return SessionKeyBuildeInfo
	 */
	public SessionKeyBuildInfoVO getSessionkeyBuildeInfo()
	{
		// A new object is built on every call, so its AES key and version reflect the preferences
		// at that moment.
		SessionKeyBuildInfoVO sessionKeyInfo = new SessionKeyBuildInfoVO();
		sessionKeyInfo.setAesKey(UserInfoSharedPreference.getInstance(mcontext).getAESKey());
		sessionKeyInfo.setAppName("medchart");

		String appVersionName = PhoneInfoUtils.getInstance(mcontext).getAppVersionNum();

		sessionKeyInfo.setAppVersionName(appVersionName);

		return sessionKeyInfo;
	}

}
