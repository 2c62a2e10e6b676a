/*
 * Static helpers that set the transition animation for an activity change; a null activity is
 * ignored.
 */
package com.TeldeRex;

import android.app.Activity;

//登陆注册模块的Activity跳转
public class UserManageActTransUtilty
{
	public static void RightPushInTrans(Activity activity)
	{
		if (activity != null)
		{
			activity.overridePendingTransition(R.anim.common_push_left_in, R.anim.common_push_left_out);
		}
	}
	
	/**
	 * Called right after finish() when leaving a screen.
	 */
	public static void LeftPushInTrans(Activity activity)
	{
		if (activity != null)
		{
			activity.overridePendingTransition(R.anim.common_push_right_in, R.anim.common_push_right_out);
		}
	}
}
