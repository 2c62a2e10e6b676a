package com.AlvaTor.Brower;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the in-app browser; other schemes (tel:, mailto:, market:) go to the
 * system.
 */
public class mWebViewClient extends WebViewClient {

	private final Activity activity;

	public mWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			view.loadUrl(url);
		} else {
			new com.AlvaTor.LoadSysSoft().OpenBrowser(activity, url);
		}
		return true;
	}
}
