/*
 * An abstract plugin that lets code anywhere in the process redirect a page. notifyUrlOverride
 * sends a local broadcast carrying a URL extra, and every live subclass instance receives it and
 * passes the URL to its overrideUrl. It handles no JS actions, and destroy unregisters the
 * receiver.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

public abstract class UrlOverridePlugin extends XSLWebViewPlugin {

    private static final String ACTION = "xsl.webview.url.override";
    private static final String NAME = "url_override";
    private static final String EXTRA_URL = "EXTRA_URL";

    private BroadcastReceiver receiver;

    public UrlOverridePlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter(ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
                // The extra is null if a broadcast of this action arrives without it. The subclass
                // receives the value unchanged.
                overrideUrl(intent.getStringExtra(EXTRA_URL));
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    /**
     * Called on the main thread when the local broadcast is delivered, with the URL given to
     * notifyUrlOverride.
     */
    public abstract void overrideUrl(String stringExtra);

    @Override
    public void destroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.destroy();
    }

    public static void notifyUrlOverride(Context context, String url) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_URL, url);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void exec(String callbackId, String action, String params) {
    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
