/*
 * Extends the chrome client so fullscreen video show and hide events also reach the custom client,
 * after WebChromeClient's own handling.
 */
package com.welveza.xslwebview.clients;

import android.view.View;
import android.webkit.WebChromeClient;

public class XSLVideoWebChromeClient extends XSLWebChromeClient {

    public XSLVideoWebChromeClient(XSLVideoWebViewClient customClient) {
        super(customClient);
    }

    /**
     * 视频全屏播放时的视图切换，交给 customClient 处理
     *
     * @param view     视频视图
     * @param callback 视图的回调
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // The cast needs customClient to be an XSLVideoWebViewClient; the constructor's parameter
        // type ensures this unless the protected field is reassigned later.
        if (customClient != null) {
            ((XSLVideoWebViewClient) customClient).onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customClient != null) {
            ((XSLVideoWebViewClient) customClient).onHideCustomView();
        }
    }


}
