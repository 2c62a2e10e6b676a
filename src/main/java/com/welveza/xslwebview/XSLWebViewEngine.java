/*
 * Assembles one page container: it creates the XSLWebView, a plugin manager that holds the engine,
 * and a bridge joining the two, then injects the bridge and installs a client. Callers get it
 * through create and use it as XSLWebViewInterface, and most methods delegate to the view or the
 * plugin manager. Native-to-page calls are built as JavaScript strings and run through the bridge.
 */
package com.welveza.xslwebview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.welveza.xslwebview.beans.ModuleBean;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.welveza.xslwebview.plugins.UserSystemPlugin;
import com.welveza.xslwebview.version.FeatureList;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XSLWebViewEngine implements XSLWebViewInterface {

	public static final String TAG = "XSLWebView";

	private Activity activity;
	private XSLWebView mainView;
	private XSLWebViewBridge bridge;
	private XSLWebViewPluginManager pluginManager;

	/**
	 * The view must exist before the bridge that holds it, and the manager before the bridge that
	 * dispatches to it; the bridge is injected before the client settings are applied.
	 */
	private XSLWebViewEngine(Activity activity) {
		this.activity = activity;
		//注意创建顺序
		mainView = new XSLWebView(activity);
		pluginManager = new XSLWebViewPluginManager(XSLWebViewEngine.this);
		bridge = new XSLWebViewBridge(activity, mainView, pluginManager);
		mainView.initBridge(bridge);
		mainView.initClientSettings(new DefaultWebViewClient(mainView));
	}

	private XSLWebViewEngine(Activity activity, XSLWebViewCustomClient webViewClient) {
		this.activity = activity;
		//注意创建顺序
		mainView = new XSLWebView(activity);
		pluginManager = new XSLWebViewPluginManager(XSLWebViewEngine.this);
		bridge = new XSLWebViewBridge(activity, mainView, pluginManager);
		mainView.initBridge(bridge);
		mainView.initClientSettings(webViewClient);
	}

	public static XSLWebViewInterface create(Activity activity) {
		return new XSLWebViewEngine(activity);
	}


	public static XSLWebViewInterface create(Activity activity, XSLWebViewCustomClient webViewClient) {
		return new XSLWebViewEngine(activity, webViewClient);
	}

	/**
	 * Recreates the bridge when it is null, which the shown code does only in destroy; the new
	 * bridge holds whatever view and manager remain.
	 */
	private XSLWebViewBridge getBridge() {
		if (bridge == null) {
			bridge = new XSLWebViewBridge(activity, mainView, pluginManager);
		}
		return bridge;
	}

	public static void notifyUserStatusChanged(Context context, boolean isLogin) {
		//Authorized Plugin
		UserSystemPlugin.notifyUserStatusChanged(context, isLogin);
	}

	@Override
	public void initWebViewClient(XSLWebViewCustomClient webViewClient) {
		mainView.initClientSettings(webViewClient);
	}

	@Override
	public void enablePlugins(List<XSLWebViewPlugin> plugins) {
		pluginManager.enablePlugins(plugins);
	}

	@Override
	public void setPluginAuthData(HashMap<String, List<ModuleBean>> authDatas, boolean ready) {
		pluginManager.setPluginAuthData(authDatas, ready);
	}

	@Override
	public void appendFeatureList(String feature) {
		FeatureList.appendFeature(feature);
	}

	@Override
	public void setErrorView(View errorView) {
		mainView.setErrorView(errorView);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public View getXSLWebView() {
		return mainView;
	}

	@Override
	public XSLCookieManager getCookieManager() {
		return mainView.getCookieManager();
	}

	@Override
	public void loadUrl(String url) {
		mainView.loadUrl(url);
	}

	@Override
	public void goBack() {
		mainView.goBack();
	}

	@Override
	public boolean canGoBack() {
		return mainView.canGoBack();
	}

	/**
	 * For true the page receives window.callHandler("onToggleAppear","{\"isAppear\":true}").
	 */
	@Override
	public void notifyVisibilityChanged(boolean visibility) {
		JSONObject params = new JSONObject();
		try {
			params.put("isAppear", visibility);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJsMethod("onToggleAppear", params.toString());
	}

	@Override
	public void callJsMethod(String functionName, String params) {
		// Both arguments are quoted as JSON strings, so quotes and newlines in them cannot break
		// the script: callJsMethod("onResume", "") runs window.callHandler("onResume","").
		String command = "window.callHandler(" + toJsString(functionName) + "," + toJsString(params) + ")";
		getBridge().callJSMethod(command);
	}

	@Override
	public void invokeJsCallback(String callBack, boolean status, String params) {
		// status goes in unquoted as the literal true or false, while a null params becomes the
		// string "null" through toJsString.
		String command = "window.callbackFromNative(" + toJsString(callBack) + "," + status + "," + toJsString(params) + ")";
		getBridge().callJSMethod(command);
	}

	/**
	 * String.valueOf turns null into "null", so the result is always a quoted string literal and
	 * never the bare JavaScript null.
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * The view is destroyed before the manager and bridge, then every reference is cleared, so the
	 * engine must not be used afterwards.
	 */
	@Override
	public void destroy() {
		mainView.destroy();
		pluginManager.destroy();
		bridge.destroy();
		bridge = null;
		pluginManager = null;
		mainView = null;
		activity = null;
	}

	@Override
	public WebView getWebView() {
		return mainView.getWebView();
	}

}
