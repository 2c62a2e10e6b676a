/*
 * An activity base whose resume and pause hooks read the stored user id from
 * UserInfoSharedPreference and pass it, with the page code, to the three-argument BaseActivity
 * variants.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Context;

import com.AlvaTor.BaseActivity;
import com.TeldeRex.Util.UserInfoSharedPreference;

public class SimpleBaseActivity extends BaseActivity
{
	protected void onStaticResume(Context mcontext, String mpageCode) 
	{
    	// The id is read again at each call, so it reflects the user stored at that moment.
    	int intuserID = UserInfoSharedPreference.getInstance(mcontext).getUserId();
		
		super.onStaticResume( mcontext, intuserID, mpageCode);
	}
	
	
	protected void onStaticPause(Context mcontext, String mpageCode) 
	{
    	int intuserID = UserInfoSharedPreference.getInstance(mcontext).getUserId();
		
		super.onStaticPause( mcontext, intuserID, mpageCode );
	}
}
