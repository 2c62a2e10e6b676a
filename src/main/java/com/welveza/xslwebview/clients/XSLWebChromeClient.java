/*
 * Passes chrome events to an optional custom client. Title and progress updates go to
 * WebChromeClient first and then to the custom client. File-chooser requests are decided by the
 * custom client alone when one is set, and by WebChromeClient's default otherwise.
 */
package com.welveza.xslwebview.clients;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class XSLWebChromeClient extends WebChromeClient {

    /**
     * May be null; every forwarding method checks it before use.
     */
    protected XSLWebViewCustomClient customClient;

    public XSLWebChromeClient(XSLWebViewCustomClient customClient) {
        super();
        this.customClient = customClient;
    }


    /**
     * 获取webview的title，转交给 customClient
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (customClient != null) {
            customClient.onTitleReceived(view, title);
        }
    }

    /**
     * 获取webview的进度，转交给 customClient
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (customClient != null) {
            customClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // With a custom client present, its return value is final and super is never called;
        // DefaultWebViewClient, for example, returns false here.
        return customClient != null ? customClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
