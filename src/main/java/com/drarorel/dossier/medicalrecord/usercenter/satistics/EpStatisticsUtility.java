/*
 * Records a statistics event for the user whose id is stored in preferences, passing key and group
 * on to the inherited onEvent.
 */
package com.drarorel.dossier.medicalrecord.usercenter.satistics;

import android.content.Context;

import com.TeldeRex.Util.UserInfoSharedPreference;

public class EpStatisticsUtility extends AbstractStatistic
{
	public static void onEvent(Context context, String key, String group)
	{
		int userId = UserInfoSharedPreference.getInstance(context).getUserId();
		onEvent(context, userId, key, group);
	}
}
