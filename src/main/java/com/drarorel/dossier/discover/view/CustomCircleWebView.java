package com.drarorel.dossier.discover.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the discussion circle: JavaScript and DOM storage on, and every page event
 * (loading, progress, title, scrolling, errors, downloads) handed to one WebViewListener.
 */
public class CustomCircleWebView extends WebView {

    /** The page events of the circle web view. */
    public interface WebViewListener {
        boolean onOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceiveTitle(WebView view, String title);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageError(WebView view, int errorCode, String description, String failingUrl);

        void onDownload(String url, String contentDisposition);
    }

    private WebViewListener webViewListener;
    private Activity act;

    public CustomCircleWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomCircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webViewListener != null && webViewListener.onOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webViewListener != null) {
                    webViewListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webViewListener != null) {
                    webViewListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (webViewListener != null && request.isForMainFrame()) {
                    webViewListener.onPageError(view, error.getErrorCode(),
                            String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webViewListener != null) {
                    webViewListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webViewListener != null) {
                    webViewListener.onReceiveTitle(view, title);
                }
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (webViewListener != null) {
                webViewListener.onDownload(url, contentDisposition);
            }
        });
    }

    /** The screen that shows this view. */
    public void setAct(Activity act) {
        this.act = act;
    }

    public Activity getAct() {
        return act;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewListener != null) {
            webViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
