/*
 * Shows the user's data report page in a WebView under a title bar whose only action is closing
 * the screen. onCreate binds the views, then initTitleBar sets up the bar and calls initWebView,
 * which needs the bound container. The page request carries the client type, app version and the
 * user's session token as extra headers. A cookie built from the token and device id is set first,
 * and a loading dialog stays up until the page finishes.
 */
package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.obleren.base.utils.DeviceUuidFactory;

import java.util.HashMap;

public class DataReportActivity extends BaseActivity {
    private WebView webView;
    @BindView(R.id.topbar)
    TopBarView topBarView;
    @BindView(R.id.web_view_container)
    LinearLayout webViewContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_web_view);
        ButterKnife.bind(this);
        initTitleBar();
    }

    private void initTitleBar() {
        // Looks up the same topbar id the binding already filled.
        topBarView = findViewById(R.id.topbar);
        topBarView.setTitle(getString(R.string.mydata));
        topBarView.setRightVisible(false);
        topBarView.setRightImageViewVisible(false);
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                DataReportActivity.this.finish();
            }
        });
        initWebView();
    }

    private void initWebView() {
        // The WebView is created in code and added to the container, filling it in both
        // directions.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true); // 是否使用 JavaScript
        webView.getSettings().setBlockNetworkImage(false);//不阻塞网络图片加载
        webView.getSettings().setUseWideViewPort(true);//使用宽视口
        webView.getSettings().setLoadWithOverviewMode(true);//按屏幕宽度缩放页面
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sent as extra HTTP request headers with the page load.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clientType", "android");
        map.put("clientVer", XSLApplicationLike.appVersionInfo().versionName);
        map.put("sessionKey", UserSystemUtil.getUserToken());

        // The cookie is set before loadUrl so the first request can carry it.
        CookieHelper.setCookieByMedChart(XSLApplicationLike.getInstance(), UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
        webView.loadUrl(AppUrls.MEDICAL_RECORD_DATA_REPORT, map);
        // Passes the same URL and headers to the Sensors Data JS bridge hook.
        JSHookAop.loadUrl(webView, AppUrls.MEDICAL_RECORD_DATA_REPORT, map);
        ProgressDialogWrapper.showLoading(this, getString(R.string.data_loading));

        webView.setWebViewClient(new WebViewClient() {

            // Closes the loading dialog shown after the load started. It runs for each finished
            // page, including later navigations.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressDialogWrapper.dismissLoading();
            }
        });
    }

}
