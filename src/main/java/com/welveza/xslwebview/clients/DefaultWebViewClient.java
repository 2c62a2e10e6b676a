/*
 * Turns page lifecycle events into UI-change broadcasts and swaps the web view for a fullscreen
 * video view. Each page callback builds a map with an "action" key plus extra fields and sends it
 * through BroadcastUtil.notifyUIChange using the view's context. Fullscreen handling needs
 * xslWebView, set by the constructor or setXslWebView, to sit inside a ViewGroup parent.
 * onShowCustomView puts the video view in that parent, onHideCustomView puts the web view back,
 * and onBackPressed consumes back presses while fullscreen. URL overriding and the file chooser
 * both return false.
 */
package com.welveza.xslwebview.clients;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.welveza.xslwebview.util.BroadcastUtil;

public class DefaultWebViewClient implements XSLVideoWebViewClient {

    /**
     * Query parameter whose raw value is broadcast as "title_visible".
     */
    private static final String NAV_HIDDEN_SYMBOL = "navhidden";

    protected View xslWebView;

    /**
     * True from a successful onShowCustomView until onHideCustomView; onBackPressed reads it.
     */
    protected boolean isVideoFullscreen;

    /**
     * The video view currently standing in for the web view and its callback, kept so the swap can
     * be undone on hide.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallback = null;


    public DefaultWebViewClient() {
        super();
    }

    public DefaultWebViewClient(View customView) {
        super();
        xslWebView = customView;
    }

    public void setXslWebView(View customView) {
        this.xslWebView = customView;
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, final String failingUrl) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("action", "show_error");
        data.put("origin_url", failingUrl);

        BroadcastUtil.notifyUIChange(view.getContext(), data);
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("action", "update_title");
        data.put("update_title", title);

        BroadcastUtil.notifyUIChange(view.getContext(), data);
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        ArrayMap<String, String> data = new ArrayMap<>();

        Uri uri = Uri.parse(url);
        try {
            // For "...?navhidden=1" the broadcast carries title_visible "1", and a missing
            // parameter gives null; a URI that cannot be queried, or a null title, throws and is
            // caught below, so no broadcast is sent.
            String shouldHide = uri.getQueryParameter(NAV_HIDDEN_SYMBOL);

            data.put("action", "update_title_bar");
            data.put("title_visible", shouldHide);

            // 标题中含有 "." 时（如文件名）不显示标题
            String title = view.getTitle();
            data.put("update_title", title.contains(".") ? "" : title);

            BroadcastUtil.notifyUIChange(view.getContext(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("action", "start_load");

        BroadcastUtil.notifyUIChange(view.getContext(), data);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("action", "update_progress");
        data.put("progress", String.valueOf(progress));

        BroadcastUtil.notifyUIChange(view.getContext(), data);
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        if (xslWebView == null) {
            return;
        }

        // If a callback is still held, this call only ends the previous custom view and clears the
        // callback; the new view is not shown.
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }

        // The video view is appended at the end of the parent rather than at the web view's old
        // index.
        ViewGroup parent = (ViewGroup) xslWebView.getParent();
        parent.removeView(xslWebView);
        parent.addView(view);
        myView = view;
        myCallback = callback;
        isVideoFullscreen = true;
    }

    @Override
    public void onHideCustomView() {
        if(xslWebView == null){
            return;
        }

        // With no video view in place, only the fullscreen flag is reset.
        if (myView != null) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(xslWebView);
            myView = null;
        }
        isVideoFullscreen = false;
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Returns true to consume the back press while fullscreen, asking the page through the
     * callback to leave fullscreen; the view swap back happens in onHideCustomView.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            if (myCallback != null) myCallback.onCustomViewHidden();
            return true;
        }
        return false;
    }
}
