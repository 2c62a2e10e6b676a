/*
 * A LinearLayout that wraps a code-created XSLCoreWebView in an inflated title bar with back
 * button, menu button and progress bar, and swaps in an error view when loading fails. The
 * constructor runs initView, initCookies, initListener and initBroadcastReceiver in that order,
 * because the later steps use the web view and title-bar views the first one creates. Page events
 * arrive as broadcasts on the title-bar update action carrying an "action" extra. The receiver
 * updates the title, progress and error view, and tracks pageLoadError, titleBarHidden and
 * xslShareContent across calls. destroy() tears down the web view and unregisters the receiver
 * from the activity.
 */
package com.welveza.xslwebview.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.xslwebview.R;
import com.welveza.xslwebview.XSLWebViewBridge;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.cookie.Domains;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.welveza.xslwebview.menu.WebViewMenuHelper;
import com.welveza.xslwebview.plugins.AudioPlugin;
import com.welveza.xslwebview.plugins.share.XSLShareContent;
import com.welveza.xslwebview.util.BroadcastUtil;
import com.welveza.xslwebview.util.Utils;
import com.welveza.xslwebview.version.FeatureList;
import com.obleren.base.utils.UserCenterUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * The activity is held through a WeakReference, yet the cookie setup, listeners, receiver
 * registration and goBack call weakActivity.get() and use the result directly, so they must run
 * while the activity is alive.
 */
public class XSLWebView extends LinearLayout {
    /**
     * Name under which initBridge exposes the bridge to page JavaScript, making it reachable as
     * window.xslwebview.
     */
    private static final String XSL_WEB_VIEW = "xslwebview";
    /**
     * Values for setTitleBarRightTheme. Only THEME_RIGHT_MENU and THEME_RIGHT_BUTTON show a
     * control; any other number, this one included, hides both.
     */
    public static final int THEME_RIGHT_NONE = 3;

    // TITLE BAR
    public static final int THEME_RIGHT_MENU = 1;
    public static final int THEME_RIGHT_BUTTON = 2;

    private LinearLayout container;
    private WeakReference<Activity> weakActivity;
    private XSLCoreWebView webView;
    private RelativeLayout titleContainer;
    private RelativeLayout rightButtonLayout;
    private ImageView menuButton;
    private LinearLayout goBackButton;
    private TextView title;
    private XSLShareContent xslShareContent;
    private XSLCookieManager cookieManager;
    private View errorView;
    private BroadcastReceiver receiver;
    /**
     * Package-private. It is set by setTitleBarHidden and, through the receiver, by
     * "update_title_bar", and it is read there to skip progress updates.
     */
    boolean titleBarHidden;
    private XSLWebViewBridge bridge;
    /**
     * True from an error action until the next start action; while it is set, the finish and
     * title-bar actions leave the error view in place instead of showing the web view.
     */
    private boolean pageLoadError;
    private ProgressBar progressBar;

    /**
     * Order matters: initCookies hands webView to XSLCookieManager and initListener attaches to
     * buttons, both created by initView; the receiver is registered last, on the given activity.
     */
    public XSLWebView(Activity activity) {
        super(activity);
        weakActivity = new WeakReference<>(activity);
        initView();
        initCookies();
        initListener();
        initBroadcastReceiver();
    }

    /**
     * For every domain from Domains, builds four cookies scoped to Path=/ and that domain: user
     * token, user agent, security id and the current feature list. It sets them through a new
     * XSLCookieManager, which replaces the one getCookieManager returns.
     */
    public void initCookies() {
        cookieManager = new XSLCookieManager(webView);

        for (String domain : Domains.getDomains()) {
            try {
                String userTokenValue =
                        "X-User-Token=" + UserCenterUtil.getUserToken(weakActivity.get()) +
                                ";Path=/;Domain=" + domain;
                // Only the user agent is URL-encoded: URLEncoder turns spaces into '+' and ';'
                // into %3B, so the value cannot split the cookie at a separator.
                String userAgentValue = "X-User-Agent=" +
                        URLEncoder.encode(UserCenterUtil.getUserAgent(weakActivity.get()), "UTF-8") +
                        "; Path=/; Domain=" + domain;
                String securityId = "X-Security-Id=" + UserCenterUtil.getSecurityId(weakActivity.get())
                        + "; Path=/; Domain=" + domain;
                // Features are read now, so any appended later reach the cookie only if
                // initCookies runs again.
                String featureList = "featureList=" + FeatureList.getFeatures()
                        + "; Path=/; Domain=" + domain;
                cookieManager.setCookie(domain,
                        new String[]{userTokenValue, userAgentValue, securityId, featureList});
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this wrap into an
                // unchecked exception should not fire.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Listens for the title-bar update action and handles each recognised "action" extra. Handled
     * cases call abortBroadcast, which, for an ordered broadcast, stops it from reaching
     * lower-priority receivers.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("com.welveza.webview.TitleBar.update");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                String action = intent.getStringExtra("action");
                // A broadcast with no action, or with an action not listed below, is neither
                // handled nor aborted.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "update_progress":
                        // While the title bar is hidden, progress is ignored and the broadcast is
                        // not aborted, so it goes on to the next receiver.
                        if (titleBarHidden) {
                            break;
                        }

                        String progressString = intent.getStringExtra("progress");
                        int progress;
                        try {
                            // A missing extra counts as 0, and text that is not a whole number
                            // drops the update without aborting. "100" hides the bar; "42" shows
                            // it at 42.
                            progress = progressString == null ? 0 : Integer.valueOf(progressString);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                        }

                        this.abortBroadcast();
                        break;
                    // A new page drops any share content the page supplied, so getXslShareContent
                    // builds it afresh; the error flag is cleared too.
                    case "start_load":
                        xslShareContent = null;
                        pageLoadError = false;
                        this.abortBroadcast();
                        break;
                    case "update_title":
                        // The new title is read from an extra whose key equals the action name.
                        String newTitle = intent.getStringExtra("update_title");
                        title.setVisibility(View.VISIBLE);
                        title.setText(newTitle);

                        this.abortBroadcast();
                        break;
                    // Order matters: showErrorPage makes the title bar visible, and it is hidden
                    // again only afterwards, so in this variant the error view appears without the
                    // title bar.
                    case "show_error_fragment":
                        pageLoadError = true;
                        showErrorPage();
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        if (titleContainer != null) {
                            titleContainer.setVisibility(GONE);
                        }
                        this.abortBroadcast();
                        break;
                    case "show_error":
                        pageLoadError = true;
                        showErrorPage();
                        this.abortBroadcast();
                        break;
                    // Hides the progress bar and title bar. The web view is shown again, and the
                    // error view hidden, only when no error has come since the last start action.
                    case "finish_load_fragment":
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        if (titleContainer != null) {
                            titleContainer.setVisibility(GONE);
                        }
                        if (!pageLoadError) {
                            if (errorView != null) {
                                errorView.setVisibility(GONE);
                            }
                            if (webView != null) {
                                webView.setVisibility(VISIBLE);
                            }
                        }
                        this.abortBroadcast();
                        break;
                    case "update_title_bar":
                        String titleVisible = intent.getStringExtra("title_visible");
                        // Boolean.valueOf gives true only for "true" in any letter case, and false
                        // for null. With |=, a true value hides the bar for good, so a later
                        // "false" cannot show it again through this action.
                        titleBarHidden |= Boolean.valueOf(titleVisible);
                        setTitleBarHidden(titleBarHidden);
                        if (!pageLoadError) {
                            if (errorView != null) {
                                errorView.setVisibility(GONE);
                            }
                            if (webView == null) {
                                // With no web view left, this returns without setting the title or
                                // aborting the broadcast.
                                return;
                            }
                            webView.setVisibility(VISIBLE);
                        } else if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                            titleContainer.setVisibility(VISIBLE);
                        }

                        title.setText(intent.getStringExtra("update_title"));
                        this.abortBroadcast();
                        break;
                    // Same reset as "start_load", and it also hides the progress bar and title
                    // bar.
                    case "start_load_fragment":
                        xslShareContent = null;
                        pageLoadError = false;
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        if (titleContainer != null) {
                            titleContainer.setVisibility(GONE);
                        }
                        this.abortBroadcast();
                        break;
                }
            }
        };
        // Each instance takes the shared priority and then raises it. A view built later therefore
        // gets a higher priority, hears ordered broadcasts first and, by aborting, keeps them from
        // earlier views.
        filter.setPriority(BroadcastUtil.priority++);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // send to it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            weakActivity.get().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            weakActivity.get().registerReceiver(receiver, filter);
        }
    }

    /**
     * Inflates the default error layout only when no error view exists, including one from
     * setErrorView. It then shows the title bar, hides the web view, adds the error view to the
     * container the first time and sets a click listener that retries.
     */
    private void showErrorPage() {
        if (errorView == null) {
            // Inflated with no parent so that addView below supplies match-parent layout params.
            errorView = LayoutInflater.from(weakActivity.get())
                    .inflate(R.layout.webview_error_view, null);
        }
        titleContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // indexOfChild returns -1 when the view is not yet a child; adding it a second time would
        // throw, since a view can have only one parent.
        if (container.indexOfChild(errorView) == -1) {
            container.addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        errorView.setVisibility(VISIBLE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap without network does nothing except the click tracking; with network it
                // reloads the page through refresh.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                refresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Back goes through goBack; the menu opens a popup whose two callbacks copy the page URL and
     * share the page.
     */
    private void initListener() {
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewMenuHelper.showPopupWindow(weakActivity.get(), new WebViewMenuHelper.MenuItemClickListener() {
                    @Override
                    public void onCopyUrlClick() {
                        // evaluateJavascript exists from API 19, hence the check. The result of
                        // the page's window.loadWebParams('onShare') is parsed as share content,
                        // and its url, when Utils.isNotNull accepts it, is copied in place of the
                        // current URL.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            webView.evaluateJavascript("window.loadWebParams('onShare')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    String url = webView.getUrl();
                                    XSLShareContent shareContent = JSONObject.parseObject(value, XSLShareContent.class);
                                    if (shareContent != null && Utils.isNotNull(shareContent.getUrl())) {
                                        url = shareContent.getUrl();
                                    }
                                    copyToClipboard(url);
                                }
                            });
                        } else {
                            // On older versions the current URL is copied directly.
                            copyToClipboard(webView.getUrl());
                        }
                    }

                    @Override
                    public void onShareClick() {
                        // Sharing needs the bridge from initBridge and does nothing without it.
                        if (bridge == null) return;
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            webView.evaluateJavascript("window.loadWebParams('onShare')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    XSLShareContent shareContent = JSONObject.parseObject(value, XSLShareContent.class);
                                    if (shareContent != null) {
                                        // Page-supplied content is stored before doShare runs;
                                        // when parsing yields null, earlier content or the
                                        // fallback from getXslShareContent stays in effect.
                                        setShareContent(shareContent);
                                    }
                                    bridge.exec("XSLSharePlugin", "doShare", "", "");
                                }
                            });
                        } else {
                            bridge.exec("XSLSharePlugin", "doShare", "", "");
                        }
                    }
                }, XSLWebView.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A null URL shows the failure toast. Otherwise the URL goes to the clipboard as a raw URI
     * clip labelled "XSLWebView", and a success toast is shown.
     */
    private void copyToClipboard(String url) {
        if (url == null) {
            Toast.makeText(getContext(), R.string.xsl_web_view_copy_url_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newRawUri("XSLWebView", Uri.parse(url)));
        Toast.makeText(getContext(), R.string.xsl_web_view_copy_url_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates the title-bar layout straight into this view, then creates the web view in code and
     * adds it to web_view_container at full size; every view field used later is set here.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(weakActivity.get());
        View view = inflater.inflate(R.layout.webview_with_title_bar, this);
        webView = new XSLCoreWebView(weakActivity.get());
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is never allowed, so https pages load no http
            // subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        container = ((LinearLayout) view.findViewById(R.id.web_view_container));
        container.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // TITLE BAR INITIAL
        titleContainer = (RelativeLayout) view.findViewById(R.id.title_layout);
        goBackButton = (LinearLayout) view.findViewById(R.id.back_title_back);
        title = (TextView) view.findViewById(R.id.back_title_title);
        rightButtonLayout = (RelativeLayout) view.findViewById(R.id.layout_right_theme_button);
        menuButton = (ImageView) view.findViewById(R.id.back_title_menu_img);
        menuButton.setImageResource(R.drawable.title_bar_record_detail_more_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    public void setTitleBarRightTheme(int themeType) {
        if (themeType == THEME_RIGHT_BUTTON) {
            menuButton.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.VISIBLE);
        } else if (themeType == THEME_RIGHT_MENU) {
            menuButton.setVisibility(View.VISIBLE);
            rightButtonLayout.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also hides the progress bar. Showing does not bring it back; that happens on the next
     * progress update below 100.
     */
    public void setTitleBarHidden(boolean titleBarHidden) {
        this.titleBarHidden = titleBarHidden;
        if (titleBarHidden) {
            titleContainer.setVisibility(View.GONE);
            progressBar.setVisibility(GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButtonHidden(boolean hidden) {
        goBackButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the bridge for the share menu and exposes it to page JavaScript; as with any
     * addJavascriptInterface call, pages see it from their next load.
     */
    public void initBridge(XSLWebViewBridge bridge) {
        this.bridge = bridge;
        webView.addJavascriptInterface(bridge, XSL_WEB_VIEW);
    }

    /**
     * Disables JavaScript, detaches and destroys the web view, then unregisters the receiver from
     * the activity if it still exists. Both fields end up null, so a second call does nothing, but
     * no method that uses webView may run afterwards.
     */
    public void destroy() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup webParent = (ViewGroup) webView.getParent();
            if (webParent != null) {
                webParent.removeView(webView);
            }
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            webView = null;
        }
        if (receiver != null) {
            // The receiver was registered on the activity, so unregister it there
            Activity activity = weakActivity.get();
            if (activity != null) {
                activity.unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }

    public void initClientSettings(XSLWebViewCustomClient xslWebViewClient) {
        webView.initClientSettings(xslWebViewClient);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
        // After loading, the URL is also passed to the analytics JavaScript hook.
        JSHookAop.loadUrl(webView, url);
    }

    /**
     * Reloads the current page and stops audio through AudioPlugin; the error view's tap handler
     * retries through here.
     */
    public void refresh() {
        webView.reload();
        AudioPlugin.notifyStopAllAudio(weakActivity.get());
    }

    /**
     * Steps back in web history when possible; at the first page it finishes the activity unless
     * it is already finishing.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!weakActivity.get().isFinishing())
                weakActivity.get().finish();
        }
    }

    public XSLCookieManager getCookieManager() {
        return cookieManager;
    }

    public void setShareContent(XSLShareContent xslShareContent) {
        this.xslShareContent = xslShareContent;
    }

    public XSLShareContent getXslShareContent() {
        // Falls back to XSLShareContent.create(webView) when no content was set or after a start
        // action cleared it; the fallback is built on every call, not stored.
        if (xslShareContent == null) {
            return XSLShareContent.create(webView);
        }
        return xslShareContent;
    }

    /**
     * Replaces the view showErrorPage uses; a view set before the first error is used in place of
     * the default layout.
     */
    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    /**
     * Runs script for its effect only: the result is discarded. Up to API 18 it goes through
     * loadUrl as a javascript: URL, which also reaches the analytics hook.
     */
    public void callJSMethod(String jsString) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            loadUrl("javascript:" + jsString);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public XSLCoreWebView getWebView() {
        return webView;
    }
}
