/*
 * Shows one fixed web page in a WebView, with a back button in the title bar that closes the
 * screen. The address is built once in onCreate from AppUrls.BLOG and TimeUtil.getTimes(). It is
 * reloaded on every resume, and loading stops on pause. Tapped links stay in the same WebView,
 * except mp3 and mp4 links, which are handed to another app.
 */
package com.drarorel.dossier.discover;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.AppUrls;
import com.blueware.agent.android.util.OneapmWebViewClient;

public class XSLWorldActivity extends BaseActivity {
    private View back;
    private String urlAddress;
    private WebView webview;

    private WebViewClient insideWVC = null;

    /**
     * Starts the screen from any Context; no extras are passed because the address is built inside
     * the activity.
     */
    public static void go(Context context) {
        Intent it = new Intent(context, XSLWorldActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_browser_main);
        // Computed only here, so each resume reloads this same string rather than building a new
        // one.
        urlAddress = AppUrls.BLOG + TimeUtil.getTimes();
        initView();
    }


    private void initTitleBar() {
        back = findViewById(R.id.back_title_back);
        TextView actionTitleView = ((TextView) findViewById(R.id.back_title_title));
        actionTitleView.setText("\u674f\u6811\u6797\u7684\u4e16\u754c");
    }

    private void initView() {
        initTitleBar();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview = (WebView) findViewById(R.id.common_web_main_web_context);
        // Wide viewport with overview mode fits the page width to the screen; JavaScript and
        // built-in zoom controls are turned on for the page.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.requestFocus();
        insideWVC = new OneapmWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link inside this WebView. mp3 and mp4 links both go
                // to an external viewer, typed as audio/mpeg or video/mp4.
                if (url != null && (url.endsWith(".mp3") || url.endsWith(".mp4"))) {
                    Intent it = new Intent(android.content.Intent.ACTION_VIEW);
                    it.setDataAndType(Uri.parse(url), url.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this media type.
                    }
                } else {
                    // A null url skips the media test and reaches this branch.
                    webview.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }
        };
        webview.setWebViewClient(insideWVC);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webview.loadUrl(urlAddress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops an unfinished load when the screen leaves the foreground; onResume starts again
        // from the start address.
        webview.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first start requests the page both from
        // initView and here. Later resumes return to the start page and drop any navigation made
        // inside the WebView.
        webview.loadUrl(urlAddress);
    }
}
