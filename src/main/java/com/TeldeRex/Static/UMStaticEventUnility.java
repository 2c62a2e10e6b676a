/*
 * Adds two static event-reporting helpers that read the stored user id from
 * UserInfoSharedPreference and pass it, with the event id and an optional label, to the inherited
 * onEventWithUMeng calls.
 */
package com.TeldeRex.Static;

import android.content.Context;

import com.CyviLia.Service.ApricotStatisticAgent;
import com.TeldeRex.Util.UserInfoSharedPreference;

public class UMStaticEventUnility extends ApricotStatisticAgent {

	public static void onEvent(Context context, String eventId) {
		int userId = UserInfoSharedPreference.getInstance(context).getUserId();
		onEventWithUMeng(context, userId, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		int userId = UserInfoSharedPreference.getInstance(context).getUserId();
		onEventWithUMeng(context, userId, eventId, label);
	}

}
