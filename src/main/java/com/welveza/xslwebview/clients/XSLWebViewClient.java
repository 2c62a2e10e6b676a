/*
 * Intercepts navigation, times page loads and serves bundled JavaScript and CSS from local assets.
 * The String form of shouldOverrideUrlLoading checks, in order, custom schemes (broadcast through
 * UrlOverridePlugin), .mp3/.mp4 links (opened in an external app), tel: links (opened in the
 * dialer), and then the custom client. Any other URL falls through to WebViewClient. onPageStarted
 * records a start time that onPageFinished uses to report load duration to XSLWebViewTracker, and
 * legacy-form errors are forwarded and tracked. Asset replacement goes through the String form of
 * shouldInterceptRequest below API 21 and through the request form otherwise.
 */
package com.welveza.xslwebview.clients;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.welveza.xslwebview.util.FileHelper;
import com.welveza.xslwebview.util.URLHelper;

import java.io.IOException;
import java.io.InputStream;

public class XSLWebViewClient extends WebViewClient {


    private static final String MEDCHART_SCHEME = "welveza-medchart";
    private static final String EPOCKET_SCHEME = "welveza-epocket";

    private XSLWebViewCustomClient customClient;
    /**
     * Set on each page start; onPageFinished reports now minus this value, so a page started at
     * 1000 ms and finished at 1850 ms is tracked as 850 ms.
     */
    private long startTime;

    public XSLWebViewClient(XSLWebViewCustomClient customClient) {
        super();
        this.customClient = customClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is consumed so the WebView does not try to load it.
        if (url == null) {
            return true;
        }
        //处理自定义的scheme
        if (shouldRedirectCustomScheme(url)) {

            UrlOverridePlugin.notifyUrlOverride(view.getContext(), url);

            return true;
        } else if (url.endsWith(".mp3") || url.endsWith(".mp4")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // url是音频、视频的地址
            intent.setDataAndType(Uri.parse(url), url.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this media type.
            }
            // The URL is consumed even when no app could take the intent, so the WebView loads
            // nothing.
            return true;
        } else if (url.startsWith("tel:")) {
            // dialling the tel number
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can dial.
            }

            return true;
        } else if (customClient != null && customClient.onOverrideUrlLoading(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);

    }

    /**
     * determine whether go analyse custom scheme.
     */
    private boolean shouldRedirectCustomScheme(String url) {
        try {
            String scheme = Uri.parse(url).getScheme();
            if (MEDCHART_SCHEME.equalsIgnoreCase(scheme) || EPOCKET_SCHEME.equalsIgnoreCase(scheme)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Adds no handling of its own and leaves the decision to WebViewClient's default.
        return super.shouldOverrideUrlLoading(view, request);
    }

    // 页面开始加载时调用
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        startTime = System.currentTimeMillis();

        if (customClient != null) {
            customClient.onPageStarted(view, url, favicon);
        }
    }

    // 页面加载完成时调用
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (customClient != null) {
            customClient.onPageFinished(view, url);
        }

        // Tracking runs after the custom client has been notified, using the time stored in
        // onPageStarted.
        XSLWebViewTracker.trackPageLoaded(view.getContext(), url, System.currentTimeMillis() - startTime);
    }

    // 页面加载发生错误时调用
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (customClient != null) {
            customClient.onPageError(view, errorCode, description, failingUrl);
        }

        XSLWebViewTracker.trackPageError(view.getContext(), failingUrl, errorCode, description);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Only super is called, so the custom client and the tracker receive only errors reported
        // through the older overload.
        super.onReceivedError(view, request, error);
    }

    // 低于 API 21 时由此处替换本地资源
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);

        // On API 21 and above this passes the default response through, leaving asset replacement
        // to the request overload.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getWebResourceResponse(view.getContext(), url, webResourceResponse) : webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);

        return getWebResourceResponse(view.getContext(), String.valueOf(request.getUrl()), webResourceResponse);
    }

    /**
     * Non-asset URLs, and asset URLs with no local copy, get the default response unchanged.
     */
    private WebResourceResponse getWebResourceResponse(Context context, String url, WebResourceResponse defaultResponse) {
        if (URLHelper.isNotAssetURL(url)) {
            return defaultResponse;
        }

        InputStream localCopy = FileHelper.openLocalAsset(context, url);

        if (localCopy == null) {
            return defaultResponse;
        }

        // Only .js and .css are served locally, and the open stream is handed to the
        // WebResourceResponse; for any other type the stream is closed here and the default
        // response is returned.
        if (url.endsWith(".js")) {
            return new WebResourceResponse("application/x-javascript", "UTF-8", localCopy);
        } else if (url.endsWith(".css")) {
            return new WebResourceResponse("text/css", "UTF-8", localCopy);
        }

        try {
            localCopy.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defaultResponse;
    }


}
