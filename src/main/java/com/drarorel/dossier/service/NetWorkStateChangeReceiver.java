/*
 * Reacts to a connectivity broadcast in two steps. It first posts a network-state-change event on
 * the default EventBus. It then starts the persistent connection service when the active network
 * is connected, and stops it otherwise.
 */
package com.drarorel.dossier.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.util.Util;

import de.greenrobot.event.EventBus;

public class NetWorkStateChangeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Post网络状态变化 消息
		EventBus.getDefault().post(new EventMessage("EVENT_NAME_NET_STATE_CHANGE"));
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as no connection, so the service is stopped, the same as
		// when the network is disconnected.
		if (info != null && info.isConnected())
		{
			Log.d(PersistentConnectionService.TAG, info.getTypeName());
			Util.startPersistentConnectionService();
		}
		else
		{
			Util.stopPersistentConnectionService();
		}

	}
}
