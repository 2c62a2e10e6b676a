/*
 * Declares what activities and plugins use to drive one web container: loading and navigation,
 * plugin registration and host permissions, cookies, and calls into the page.
 */
package com.welveza.xslwebview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.welveza.xslwebview.beans.ModuleBean;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.cookie.XSLCookieManager;

import java.util.HashMap;
import java.util.List;

public interface XSLWebViewInterface {

	void enablePlugins(List<XSLWebViewPlugin> plugins);

	void initWebViewClient(XSLWebViewCustomClient webViewClient);

	/**
	 * authData maps each host to its permitted modules; the engine passes both arguments to its
	 * plugin manager unchanged.
	 */
	void setPluginAuthData(HashMap<String,List<ModuleBean>> authData, boolean permit);

	void appendFeatureList(String feature);

	void loadUrl(String url);

	void goBack();

	boolean canGoBack();

	View getXSLWebView();

	void destroy();

	XSLCookieManager getCookieManager();

	void invokeJsCallback(String callback, boolean status, String params);

	void callJsMethod(String functionName, String params);

	void setErrorView(View errorView);

	void notifyVisibilityChanged(boolean visibility);

	Activity getActivity();

	WebView getWebView();

}
