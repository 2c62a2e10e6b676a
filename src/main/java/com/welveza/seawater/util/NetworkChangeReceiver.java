/*
 * Listens for connectivity broadcasts. When the action is the platform connectivity change and a
 * network is available, it asks the sea water client to reconnect. Any other action, or a lost
 * network, does nothing.
 */
package com.welveza.seawater.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.seawater.local.SeaWaterClient;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("seawater,network", "");
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
            Log.e("seawater,network", isNetworkAvailable + "");
            if (isNetworkAvailable) {
                SeaWaterClient.reconnectByNetwork();
            }
        }
    }
}
