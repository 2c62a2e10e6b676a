/*
 * Shows a web page given by the url intent extra in a WebView, and copies each page title into the
 * top bar. A bottom card with agree and disagree buttons is shown unless the type extra equals
 * PRIVACY_TYPE. Agreeing saves the last-modified value as if-modified-since, turns off the
 * show-privacy flag and runs ExtraWorkInitHelper's extra startup work; disagreeing only finishes.
 * Back steps through the WebView's history before closing the page.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

/**
 * 隐私政策用户协议
 */
public class PrivacyPolicyActivity extends FragmentActivity {
    private WebView webView;
    private TopBarView topbar;
    /**
     * Replaced in onCreate by the url extra, which is null if the extra is absent.
     */
    private String url = "https://qa-websdk.example";
    private String type;
    private CardView cvBottom;
    private TextView disagreeBtn;
    private TextView agreeBtn;

    /**
     * The type value that hides the agree/disagree card.
     */
    public static final String PRIVACY_TYPE = "aboutUs";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets these helpers be called with a Context that is not an Activity,
     * such as the application context.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String type) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        initView();
        initWebView();
        webView.loadUrl(url);
        // Each load is also handed to JSHookAop with the same URL; shouldOverrideUrlLoading
        // repeats this pairing for every navigation.
        JSHookAop.loadUrl(webView, url);
    }

    private void initView() {
        cvBottom = findViewById(R.id.cv_bottom);
        disagreeBtn = findViewById(R.id.tv_privacy_disagree);
        agreeBtn = findViewById(R.id.tv_privacy_agree);
        webView = findViewById(R.id.webview);
        topbar = findViewById(R.id.topbar);
        // The card shows when type is null, empty or any value other than PRIVACY_TYPE; for
        // example, type "aboutUs" hides it, and opening with no type shows it.
        cvBottom.setVisibility(TextUtils.isEmpty(type) || !type.equals(PRIVACY_TYPE) ? View.VISIBLE : View.GONE);
        topbar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {

            }
        });
        disagreeBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        agreeBtn.setOnClickListener(v -> {
            // Agreeing does not finish the activity here; it updates the stored flags and runs the
            // extra startup work.
            MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
            MySharedPreferences.setShowPrivacy(false);

            new ExtraWorkInitHelper(PrivacyPolicyActivity.this).initExtraWork(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Web history comes first, so each back press pops one page until canGoBack is false, and only
     * then is the activity closed.
     */
    @Override
    public void onBackPressed() {
        //点击返回键处理 优先处理网页跳转
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void initWebView() {
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        //垂直不显示
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // 设置此属性，可任意比例缩放。大视图模式
        settings.setUseWideViewPort(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Whatever title the loaded page reports replaces the top bar title.
                topbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String log = request.getUrl().toString();
                view.loadUrl(log);
                JSHookAop.loadUrl(view, log);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }
}
