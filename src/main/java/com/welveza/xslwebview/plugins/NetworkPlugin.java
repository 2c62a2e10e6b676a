/*
 * Pushes connectivity changes to the page. A receiver registered on the activity for the system
 * connectivity broadcast calls initCookies and then the page's onChangeNetwork with an isConnected
 * flag. The plugin accepts no JS actions, and destroy must run to unregister the receiver.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.obleren.base.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络发生变化时调用 JS 方法 onChangeNetwork,
 * 参数中 isConnected 为 true 表示有网络, false 表示无网络状态
 */
public class NetworkPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLNetworkPlugin";

    public NetworkPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        registerListener();
    }

    private BroadcastReceiver receiver;

    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This system broadcast is sticky, so the current state may be delivered right after
        // registration, giving the page one call at startup.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
                String networkType = NetworkUtil.getNetworkType(context);
                // Connected means the network type string is non-empty; an empty or null type
                // counts as offline.
                boolean isConnected = !TextUtils.isEmpty(networkType);
                JSONObject object = new JSONObject();
                try {
                    object.put("isConnected", isConnected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // initCookies runs before the page is told about the change.
                coreWebView.initCookies();
                engine.callJsMethod("onChangeNetwork", object.toString());
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void destroy() {
        activity.unregisterReceiver(receiver);
        super.destroy();
    }

    @Override
    public void exec(String callbackId, String action, String params) {

    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
