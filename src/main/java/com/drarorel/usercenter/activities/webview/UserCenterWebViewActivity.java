package com.drarorel.usercenter.activities.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.Serializable;

/**
 * The user centre's web page (privacy policy, contact page): a title and a web view that loads the
 * URL of the options its Builder made, with a progress bar when asked.
 */
public class UserCenterWebViewActivity extends Activity {

    private static final String EXTRA_OPTIONS = "webViewOptions";

    public static void go(Context from, WebViewOptions options) {
        Intent intent = new Intent(from, UserCenterWebViewActivity.class).putExtra(EXTRA_OPTIONS, options);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewOptions options = (WebViewOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            finish();
            return;
        }
        setTitle(options.title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setVisibility(options.showProgressBar ? View.VISIBLE : View.GONE);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                if (newProgress >= 100) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        root.addView(progress, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(options.url);
    }

    public static class WebViewOptions implements Serializable {
        String url;
        String title;
        boolean showProgressBar;
    }

    public static class Builder {
        private final WebViewOptions options = new WebViewOptions();

        public Builder setURL(String url) {
            options.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            options.title = title;
            return this;
        }

        public Builder shouldShowProgressBar(boolean show) {
            options.showProgressBar = show;
            return this;
        }

        public WebViewOptions build() {
            return options;
        }
    }
}
