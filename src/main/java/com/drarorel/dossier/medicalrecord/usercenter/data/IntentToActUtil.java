/*
 * Opens an in-app browser page with a title, handing IntentToCommonActUtil the URL together with
 * the session key stored locally for the user. A single instance is created lazily and reused.
 */
package com.drarorel.dossier.medicalrecord.usercenter.data;

import android.app.Activity;

import com.AlvaTor.IntentToCommonActUtil;
import com.TeldeRex.Util.UserInfoSharedPreference;

public class IntentToActUtil
{
	public static IntentToActUtil intentUtil = null;

	public static IntentToActUtil getInstance()
	{

		if (intentUtil == null)
		{
			intentUtil = new IntentToActUtil();
		}

		return intentUtil;
	}
	
	
     
    /** With no referrer. */
    public void IntentToURLBrowerByTitleAct(Activity currentActivity, String title, final String URLString)
    {
        IntentToURLBrowerByTitleAct(currentActivity, title, URLString, null);
    }

    /**
     * The session key is read from preferences at each call, so the latest stored key is passed;
     * referrer may be null.
     */
    public void IntentToURLBrowerByTitleAct(Activity currentActivity, String title, final String URLString, String referrer)
    { 
    	String SessionKey = UserInfoSharedPreference.getInstance(currentActivity).getLocalSessionKey();
    	
    	IntentToCommonActUtil.IntentToURLBrowerByTitleAct(currentActivity, title, URLString, SessionKey, referrer);	
    }
}
