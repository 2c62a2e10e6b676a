/*
 * Base for the user-management screens. It adds each created screen to a shared activity list and
 * passes the stored user id to the base class's resume and pause hooks.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.AlvaTor.BaseActivity;
import com.AlvaTor.CloseActivityClass;
import com.TeldeRex.Util.UserInfoSharedPreference;

public class UserManageBaseActivity extends BaseActivity
{
	
	@Override
	protected void onStaticCreate(Bundle savedInstanceState, Context context)
	{
		super.onStaticCreate(savedInstanceState, context);
		// The context must be an Activity, or the cast throws.
		CloseActivityClass.activityList.add((Activity) context);
		
	}
	
	protected void onStaticResume(Context context, String subclassName)
	{
		int userId = UserInfoSharedPreference.getInstance(context).getUserId();
		super.onStaticResume(context, userId, subclassName);
	}
	
	protected void onStaticPause(Context context, String subclassName)
	{
		int userId = UserInfoSharedPreference.getInstance(context).getUserId();
		super.onStaticPause(context, userId, subclassName);
	}
	
}
