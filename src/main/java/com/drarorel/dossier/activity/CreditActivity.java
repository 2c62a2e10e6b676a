package com.drarorel.dossier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The credits-mall page: a web view of the "url" extra under a title bar that the subclass builds
 * in initTitleBar. The page's "duiba_app" bridge hands its share data ("link|logo|title|text")
 * and its login requests to the CreditsListener.
 */
public class CreditActivity extends Activity {

    /** What the page asks the app to do. */
    public interface CreditsListener {
        void onShareClick(String actionUrl, String actionLogo, String title, String content);

        void onLoginClick();
    }

    /** The title bar's views, filled in by initTitleBar. */
    public static class ViewHolder {
        public View titleContainer;
        public TextView title;
        public View back;
    }

    protected WebView webView;
    private CreditsListener creditsListener;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ViewHolder viewHolder = new ViewHolder();
        initTitleBar(viewHolder);
        if (viewHolder.titleContainer != null) {
            root.addView(viewHolder.titleContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (viewHolder.back != null) {
            viewHolder.back.setOnClickListener(v -> onBackPressed());
        }
        webView = new WebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (viewHolder.title != null) {
                    viewHolder.title.setText(title);
                }
            }
        });
        webView.addJavascriptInterface(this, "duiba_app");
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Builds the title bar into the holder; without one the page fills the screen. */
    public void initTitleBar(ViewHolder viewHolder) {
    }

    public void setOnShareOrLoginListener(CreditsListener listener) {
        this.creditsListener = listener;
    }

    @JavascriptInterface
    public void shareInfo(String content) {
        if (creditsListener == null || content == null) {
            return;
        }
        final String[] parts = content.split("\\|", -1);
        if (parts.length < 4) {
            return;
        }
        runOnUiThread(() -> creditsListener.onShareClick(parts[0], parts[1], parts[2], parts[3]));
    }

    @JavascriptInterface
    public void login() {
        if (creditsListener != null) {
            runOnUiThread(() -> creditsListener.onLoginClick());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
