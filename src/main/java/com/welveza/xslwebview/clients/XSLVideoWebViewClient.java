/*
 * Custom client that also receives fullscreen video show and hide events from the chrome client.
 */
package com.welveza.xslwebview.clients;

import android.view.View;
import android.webkit.WebChromeClient;

public interface XSLVideoWebViewClient extends XSLWebViewCustomClient {

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
