/*
 * Callbacks that the web view and chrome clients forward page events to. Of the two boolean
 * methods, returning true from onOverrideUrlLoading stops the load, and the return value of
 * onShowFileChooser replaces WebChromeClient's default handling.
 */
package com.welveza.xslwebview.clients;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface XSLWebViewCustomClient {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);

    void onTitleReceived(WebView view, String title);

    void onPageError(WebView view, int errorCode, String description, String failingUrl);

    boolean onOverrideUrlLoading(WebView view, String url);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

}
