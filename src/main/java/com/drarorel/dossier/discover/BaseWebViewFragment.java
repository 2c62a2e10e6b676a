/*
 * Hosts a web page inside a fragment and bridges it to native features. onCreateView inflates the
 * layout, configures the WebView and loads url. The page calls the annotated methods through the
 * "androidNative" object, and most of those methods post one of the int codes to InterfaceHandler,
 * which performs the native action (share, login, feedback, upgrade, clipboard, navigation) on the
 * thread that attached the fragment. Native code reaches the page only through callJSMethod, for
 * visibility changes, load timestamps and share results. The handler is created in onAttach, so a
 * bridge call made before onAttach would find it null.
 */
package com.drarorel.dossier.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.discover.view.CustomCircleWebView;
import com.drarorel.dossier.followup.FeedbackWebViewActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.WebViewUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.bugly.beta.Beta;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.discussioncircle.CircleHandlerActions;
import com.welveza.discussioncircle.domain.FinishResult;
import com.welveza.utils.share.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内嵌圈子活动页承载 Fragment
 */
public class BaseWebViewFragment extends Fragment {

    /**
     * Message codes that InterfaceHandler.handleMessage switches on; each bridge method sends one,
     * so the values must stay distinct from one another.
     */
    public static final int MSG_SHOW_SHARE = 3;// 显示原生分享按钮
    public static final int MSG_HIDE_SHARE = 4;// 隐藏原生分享按钮
    public static final int MSG_LOGIN = 5;

    public static final int MSG_FEEDBACK = 6;
    public static final int UPGRADE = 23;//检查升级
    public static final int GO_CREDIT_MARKET = 24;//积分商城
    public static final int JUMP_TO_AUTH = 25;//跳转到实名认证
    public static final int COPY_TEXT = 32;//复制文字
    /**
     * A "status" equal to this means the user is already verified; any other status opens identity
     * verification in the JUMP_TO_AUTH branch.
     */
    public static final String SUCCESS_AUTH = "2";//已经实名认证
    public View titleLayout;
    public ImageView socialShare;
    /**
     * Page that onCreateView loads, also passed to downloads as the referring page; it must be
     * assigned before onCreateView runs.
     */
    public String url = "";
    public View netErrorLayout;
    public View unLoginLayout;
    public View registerButton;
    public View loginButton;
    public View unCompleteInfoLayout;
    public View completeInfoButton;
    public View loadingBg;
    private static final String TAG = BaseWebViewFragment.class.getSimpleName();
    public static final int MSG_SHARE = 9;// 分享
    public static final int MSG_GO_BACK = 16;//返回上一页面
    public CustomCircleWebView webView;
    public RelativeLayout rootView;
    /**
     * Activity from onAttach, used for the network check in certify and to open the credit store.
     */
    private Activity context;
    private InterfaceHandler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // A Handler built without a Looper binds to the current thread's looper; onAttach runs on
        // the main thread, so messages posted from the JavaScript bridge are handled there.
        handler = new InterfaceHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.webview_discussion_circle, null);
        initView(view);
        configWebView();
        // Loading only after configWebView means the bridge object and the listener are already in
        // place when the first page starts.
        webView.loadUrl(url);
        // The same URL is also handed to JSHookAop, so its JS bridge hook sees this load.
        JSHookAop.loadUrl(webView, url);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when there is no WebView to notify; only the
        // tracking call is made then.
        if (webView == null) {
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
            return;
        }
        // Tells the page that it has been shown or hidden by calling its circleAppear or
        // circleDisappear function.
        if (isVisibleToUser) {
            // 圈子展示
            callJSMethod("circleAppear()");
        } else {
            // 圈子消失
            callJSMethod("circleDisappear()");
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onDestroyView() {
        // JavaScript is switched off first so the page can no longer call the bridge. The view is
        // then detached from its parent and its children removed before destroy, so it is not
        // destroyed while still in the view hierarchy.
        super.onDestroyView();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public void initView(View view) {
        // The title bar starts hidden, and the WebView is given the host activity.
        rootView = (RelativeLayout) view.findViewById(R.id.webview_rootview);
        titleLayout = view.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);
        socialShare = (ImageView) view.findViewById(R.id.web_view_social_share);
        webView = (CustomCircleWebView) view.findViewById(R.id.default_web_view);
        webView.setAct(getActivity());
        netErrorLayout = view.findViewById(R.id.net_error_layout);
        unLoginLayout = view.findViewById(R.id.un_login_layout);
        unCompleteInfoLayout = view.findViewById(R.id.un_complete_info_layout);
        loginButton = view.findViewById(R.id.login_button);
        registerButton = view.findViewById(R.id.register_button);
        completeInfoButton = view.findViewById(R.id.complete_info_button);
        loadingBg = view.findViewById(R.id.loading_bg);
    }

    /**
     * 配置WebView
     */
    public void configWebView() {
        // Exposes this fragment's @JavascriptInterface methods to the page under the name
        // androidNative.
        webView.addJavascriptInterface(this, "androidNative");
        webView.setWebViewListener(new CustomCircleWebView.WebViewListener() {
            @Override
            public boolean onOverrideUrlLoading(WebView view, final String url) {
                // WebViewUtil.urlLoading decides the result; true stops the WebView from loading
                // the URL itself.
                return WebViewUtil.urlLoading(getActivity(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At full progress the loading cover is removed and the page shown. This happens
                // for every load that completes, so applyUserActivity can be sent more than once.
                if (newProgress == 100) {
                    loadingBg.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    sendApplyUserActivity();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The start time is a static field shared with the rest of the app. Only a page
                // start that finds it at zero records a time, so later loads keep the earlier
                // value.
                if (CircleHandlerActions.CIRCLE_START_TIMESTAMP == 0) {
                    CircleHandlerActions.CIRCLE_START_TIMESTAMP = System.currentTimeMillis();
                }
            }

            @Override
            public void onReceiveTitle(WebView view, String title) {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "页面加载失败:" + description);
                // Any load error shows the network error layout.
                netErrorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownload(String url, String contentDisposition) {
                // The last argument is the fragment's own url, not the URL being downloaded.
                WebViewUtil.download(getActivity(), url, contentDisposition, BaseWebViewFragment.this.url);
            }
        });

    }

    /**
     * Builds a JSON object with the keys startTimestamp and showTimestamp from the two shared
     * fields, for example {"startTimestamp":1000,"showTimestamp":2000} (the key order is not
     * fixed). It then calls the page's applyUserActivity with that object as a literal argument.
     */
    private void sendApplyUserActivity() {
        Map<String, Long> applyParamMap = new HashMap<>();
        applyParamMap.put("startTimestamp", CircleHandlerActions.CIRCLE_START_TIMESTAMP);
        applyParamMap.put("showTimestamp", CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP);
        String applyParamJson = new Gson().toJson(applyParamMap);
        callJSMethod("applyUserActivity(" + applyParamJson + ")");
    }

    /**
     * 执行JS方法
     */
    public void callJSMethod(String methodName) {
        // evaluateJavascript exists from API 19 and only logs the value it returns. Older versions
        // run the script by loading a javascript: URL, which returns nothing, and that URL is also
        // passed to JSHookAop.
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript(methodName, s -> Log
                    .i(TAG, "onReceiveValue value=" + s));
        } else {
            methodName = "javascript:" + methodName;
            webView.loadUrl(methodName);
            JSHookAop.loadUrl(webView, methodName);
        }
    }

    /**
     * 显示分享按钮
     */
    @android.webkit.JavascriptInterface
    public void showShare() {
        // Bridge methods run on a WebView thread rather than the main thread, so the UI work is
        // posted to the handler instead of being done here.
        handler.sendEmptyMessage(MSG_SHOW_SHARE);
    }

    /**
     * 隐藏分享按钮
     */
    @android.webkit.JavascriptInterface
    public void hideShare() {
        handler.sendEmptyMessage(MSG_HIDE_SHARE);
    }

    @android.webkit.JavascriptInterface
    public void feedback() {
        handler.sendEmptyMessage(MSG_FEEDBACK);
    }

    /**
     * 登录
     */
    @android.webkit.JavascriptInterface
    public void login() {
        handler.sendEmptyMessage(MSG_LOGIN);
    }

    /**
     * 分享
     *
     * @param shareJson { title: 'xxx', // 可选,有默认值 "病历夹诊疗圈"
     *                  content: 'xxx', // 可选
     *                  url: 'xxx', // 必填
     *                  picUrl: 'xxx' // 必填
     *                  }
     */
    @android.webkit.JavascriptInterface
    public void share(String shareJson) {
        // The raw JSON string travels in msg.obj and is parsed only on the handler side.
        handler.obtainMessage(MSG_SHARE, shareJson).sendToTarget();
    }

    @android.webkit.JavascriptInterface
    public void goBack() {
        handler.sendEmptyMessage(MSG_GO_BACK);
    }

    @android.webkit.JavascriptInterface
    public void upgrade() {
        handler.obtainMessage(UPGRADE).sendToTarget();
    }

    @android.webkit.JavascriptInterface
    public void goCreditMarket() {
        handler.obtainMessage(GO_CREDIT_MARKET).sendToTarget();
    }

    /**
     * 实名认证
     */
    @android.webkit.JavascriptInterface
    public void certify(String personalAuthStatusJson) {
        // The network check and its toast happen here on the bridge thread, and the JSON is passed
        // on only when a network is available.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastWrapper.showText(getString(R.string.check_net_toast_failed));
            return;
        }
        handler.obtainMessage(JUMP_TO_AUTH, personalAuthStatusJson).sendToTarget();
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toast) {
        ToastWrapper.showText(toast);
    }

    @android.webkit.JavascriptInterface
    public void copyTextToClipboard(String clipboardTxt) {
        handler.obtainMessage(COPY_TEXT, clipboardTxt).sendToTarget();
    }

    /**
     * 处理返回
     */
    public void handleGoBack() {
        // Steps back through the WebView history first, and finishes the host activity only when
        // there is no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    private void reportShareResult(boolean success) {
        // Reports the share outcome to the page through its onFinish function, with the JSON built
        // by FinishResult.
        callJSMethod("onFinish(" + FinishResult.toJSONStringByShare(success) + ")");
    }

    /**
     * 检查升级
     */
    public void doUpgrade() {
        // When offline, no upgrade check runs and nothing is shown.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        // 第一个参数为true：有新版本不提示忽略，反之，可以忽略；第二个参数true：手动检测，false：自动检测更新，自动更新不提示网络相关信息
        Beta.checkUpgrade(true, false);
    }

    /**
     * 前往积分商城
     */
    public void goToCreditMarket() {
        XSLCreditActivity.go(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    //防止内存泄露
    private class InterfaceHandler extends Handler {
        /**
         * Messages reach the fragment through this reference, and handleMessage does nothing when
         * get() returns null.
         */
        WeakReference<BaseWebViewFragment> mFragment;

        public InterfaceHandler(BaseWebViewFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFragment.get() != null) {
                BaseWebViewFragment daddy = mFragment.get();
                switch (msg.what) {
                    case MSG_SHOW_SHARE:// 显示原生分享按钮
                        daddy.socialShare.setVisibility(View.VISIBLE);
                        break;

                    case GO_CREDIT_MARKET: //积分商城
                        daddy.goToCreditMarket();
                        break;
                    case MSG_HIDE_SHARE:// 隐藏原生分享按钮
                        daddy.socialShare.setVisibility(View.GONE);
                        break;

                    case MSG_LOGIN:
                        UserSystemUtil.showLoginDialog(daddy.getActivity());
                        break;

                    case MSG_FEEDBACK:
                        FeedbackWebViewActivity.goFeedback(daddy.getActivity());
                        break;

                    case MSG_SHARE:// html中分享
                        try {
                            // "url" is read with getString, so if it is missing an exception is
                            // thrown and the catch below skips the share. "title" falls back to
                            // the default text, and "content" and "picUrl" fall back to null.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            ShareUtils.doUmengShare(getActivity(),
                                    jsonObject.optString("title", "病历夹诊疗圈"),
                                    jsonObject.optString("content", null),
                                    jsonObject.getString("url"),
                                    jsonObject.optString("picUrl", null),
                                    new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA share_media) {
                                        }

                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                            // Success, failure and cancel each report back to the
                                            // page and show a toast; a cancel is reported as
                                            // unsuccessful.
                                            reportShareResult(true);
                                            ToastWrapper.showText(R.string.recordshare_success);
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            reportShareResult(false);
                                            ToastWrapper.showText(R.string.recordshare_failure);
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {
                                            reportShareResult(false);
                                            ToastWrapper.showText("分享取消");
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MSG_GO_BACK:
                        daddy.handleGoBack();
                        break;

                    case UPGRADE:
                        daddy.doUpgrade();
                        break;

                    case JUMP_TO_AUTH:
                        try {
                            String personalAuthStatusJson = msg.obj.toString();
                            // A missing "status" throws and is caught, so no screen opens. A
                            // non-blank JSON whose status differs from SUCCESS_AUTH opens identity
                            // verification.
                            JSONObject personalAuthStatus = new JSONObject(personalAuthStatusJson);
                            String status = personalAuthStatus.getString("status");
                            String reason = personalAuthStatus.optString("reason");
                            if (StringUtils.isNotBlank(personalAuthStatusJson) && !SUCCESS_AUTH.equals(status)) {
                                UserSystemUtil.goToIdentityAuthActivity(daddy.getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case COPY_TEXT:
                        // Null text is ignored; otherwise the text replaces the clipboard contents
                        // through the application context's clipboard service.
                        if (msg.obj != null) {
                            String clipboardTxt = msg.obj.toString();
                            ClipboardManager cmb = (ClipboardManager) XSLApplicationLike.getInstance()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(clipboardTxt);
                            ToastWrapper.showText("复制成功");
                        }
                        break;

                    default:
                }
            }
        }
    }
}
