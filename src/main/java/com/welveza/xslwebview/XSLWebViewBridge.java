/*
 * Receives calls that page scripts make on the injected object and forwards each to the plugin
 * manager on the UI thread. After destroy clears all three references, calls still reach the
 * tracker but go no further.
 */
package com.welveza.xslwebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.welveza.xslwebview.view.XSLWebView;

import java.io.Serializable;

public class XSLWebViewBridge implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "XSLWebView";
	private Activity activity;
	private XSLWebView mainView;
	private XSLWebViewPluginManager pluginManager;

	public XSLWebViewBridge(Activity activity, XSLWebView mainView,
			XSLWebViewPluginManager pluginManager) {
		this.activity = activity;
		this.pluginManager = pluginManager;
		this.mainView = mainView;
	}

	@JavascriptInterface
	public void exec(final String serviceName, final String functionName,
			final String params, final String callbackId) {
		//统计bridge call的方法
		XSLWebViewTracker.trackMethodCalled(activity, serviceName, functionName,params);
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pluginManager == null) {
					return;
				}
				pluginManager.exec(serviceName, functionName, params, callbackId);
			}
		});
	}

	public void callJSMethod(String method) {
		mainView.callJSMethod(method);
	}

	public void destroy() {
		mainView = null;
		pluginManager = null;
		activity = null;
	}
}
