package com.welveza.xslwebview.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welveza.xslwebview.clients.XSLVideoWebChromeClient;
import com.welveza.xslwebview.clients.XSLVideoWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.clients.XSLWebViewClient;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;

/**
 * The WebView inside XSLWebView: JavaScript, DOM storage and file access on, and the engine's
 * clients (XSLWebViewClient for loading, local assets and schemes; the chrome client for titles,
 * progress, file choosers and, for a video client, full-screen video) around the custom client.
 */
public class XSLCoreWebView extends WebView {

    public XSLCoreWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void initClientSettings(XSLWebViewCustomClient customClient) {
        setWebViewClient(new XSLWebViewClient(customClient));
        if (customClient instanceof XSLVideoWebViewClient) {
            setWebChromeClient(new XSLVideoWebChromeClient((XSLVideoWebViewClient) customClient));
        } else {
            setWebChromeClient(new XSLWebChromeClient(customClient));
        }
    }
}
