/*
 * Runs in the background after registration: it reads the locally stored session key, looks up the
 * channel code in the app's manifest meta-data, and only when both are non-null sends them through
 * UserInfoDataFromService.
 */
package com.TeldeRex.Static;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.AlvaTor.netdata.BaseObjectVO;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * Reports the WELVEZA_CHANNEL manifest meta-data value together with the local session key; the
 * task result is always null.
 */
public class ChannelStaticAfterRegisterAsyncTask extends AsyncTask<String, Integer, BaseObjectVO> {

	private Context mcontext;
	public ChannelStaticAfterRegisterAsyncTask(Context context){
		mcontext=context;
	}
	@Override
	protected BaseObjectVO doInBackground(String... params) {
		// getLocalSessionKey throws WelvezaError when the AES key resource is empty, and that
		// error escapes doInBackground.
		String sessionkey=UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
		// Only null skips the report; an empty session key still continues.
		if(sessionkey!=null){
			String xingshulinchannelcode=null;
			try {
				ApplicationInfo appInfo = mcontext.getPackageManager().getApplicationInfo(mcontext.getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getString returns null when the key is absent, in which case nothing is
				// sent.
				xingshulinchannelcode = appInfo.metaData.getString("WELVEZA_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the code stays null and no report is made.
				e.printStackTrace();
			}
			if(xingshulinchannelcode!=null){
				UserInfoDataFromService.getInstance(mcontext).StatisticChannelAfterRegisterToService(sessionkey, xingshulinchannelcode);
			}
		}
		return null;
	}

}
