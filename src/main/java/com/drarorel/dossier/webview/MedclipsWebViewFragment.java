/*
 * Hosts a hybrid web page in a fragment. It builds a web view engine with its own client and
 * registers JavaScript bridge plugins for navigation, sharing, URL interception, tab control,
 * images, video and routing. It then loads the URL from its arguments. A login/logout broadcast
 * subscription tells the engine whenever the user status changes. Content-id pushes into the page
 * are queued until the first page load finishes, then drained from the client's onPageFinished.
 * Back presses go first to the client, then to web history, and while the main tab bar is visible
 * a second press within two seconds finishes the activity.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.RxLocalBroadReceiver;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.plugins.XSLTabPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MedclipsWebViewFragment extends Fragment {

    private static String TAG = "MedclipsWebViewFragment";

    /**
     * Created in onCreateView, so it is null before the view exists; every method that uses it
     * assumes the view has been created, except onHiddenChanged and
     * reloadDiscussionCircleByExternal.
     */
    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Comes from the "URL" argument written by newInstance, and is reset to the default circle URL
     * when back is pressed at the root of the web history.
     */
    private String URL;
    private Activity activity;
    /**
     * Created at most once per view in onCreateView and set back to null in onDestroyView, so a
     * recreated view subscribes again instead of stacking subscriptions.
     */
    protected CompositeSubscription subscriptionList;

    /**
     * Time of the last back press that showed the "press again" toast. It starts at 0, so the
     * first press always shows the toast instead of finishing.
     */
    private long firstTime;
    /**
     * Set to true by the first onPageFinished and never reset, so only the first page load drains
     * runnableList.
     */
    private boolean isPageFinish = false;
    private List<Runnable> runnableList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * queued pushes are posted to it.
     */
    private Handler handler = new Handler();
    private MyWebViewClient myWebViewClient;

    /**
     * Stores the URL under the same "URL" key that onCreate reads back.
     */
    public static MedclipsWebViewFragment newInstance(String url) {
        MedclipsWebViewFragment medclipsWebViewFragment = new MedclipsWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        medclipsWebViewFragment.setArguments(bundle);
        return medclipsWebViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // Without arguments the fragment falls back to the default circle page.
        if (arguments != null) {
            URL = arguments.getString("URL");
        } else {
            URL = AppUrls.NEW_MEDICAL_CIRCLE;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The client must exist before the engine is created so the engine uses it. It then
        // receives the engine's web view, which onShowCustomView and onHideCustomView check for
        // null.
        myWebViewClient = new MyWebViewClient();
        xslWebViewEngine = XSLWebViewEngine.create(activity, myWebViewClient);
        myWebViewClient.setXslWebView(xslWebViewEngine.getXSLWebView());
        XSLWebView webView = (XSLWebView) xslWebViewEngine.getXSLWebView();
        webView.setTitleBarRightTheme(3);
        //隐藏自有的返回按钮
        webView.setLeftButtonHidden(true);
        // The guard keeps a single subscription while the view lives; onDestroyView clears it so
        // the next onCreateView subscribes again.
        if (subscriptionList == null) {
            subscriptionList = new CompositeSubscription();
            subscriptionList.add(RxLocalBroadReceiver.fromBroadcast(getActivity(),
                    "xsl.usercenter.login.DONE", "com.Aprocotforest.ACTION_LOGIN_OUT")
                    .subscribe(new Action1<RxLocalBroadReceiver.IntentWithContext>() {
                        @Override
                        public void call(RxLocalBroadReceiver.IntentWithContext intentWithContext) {
                            // Either broadcast, login done or logout, triggers a fresh read of the
                            // login state instead of inferring it from the action.
                            XSLWebViewEngine.notifyUserStatusChanged(getContext(), UserSystem.hasUserLogin(getContext()));
                        }
                    }));
        }
        return xslWebViewEngine.getXSLWebView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Features, then plugins, then loadUrl: this order puts the features and plugins in place
        // before the first page load.
        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo|mobileVideoRecorder|user|uploadV2");
        initPlugin();
        xslWebViewEngine.loadUrl(URL);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 初始化plugin
     */
    public void initPlugin() {
        // The page's request for a new web view opens a separate activity with the "url" field of
        // the JSON payload. Closing the current web view and setting the left button are accepted
        // but do nothing here.
        XSLNavigationPlugin xslNavigationPlugin = new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void openNewWebView(String callbackId, String jsonDatas) {
                // The payload must be a JSON object with a string "url"; a missing key or
                // non-object payload throws instead of opening anything.
                String url = new JsonParser().parse(jsonDatas).getAsJsonObject().get("url").getAsString();
                MedclipsWebViewActivity.start(getActivity(), url);
            }

            @Override
            public void closeCurrentWebView() {

            }

            @Override
            public void setLeftButton(String arg1, String arg2) {

            }
        };
        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        // Both share paths report success to the page right after starting the share, without
        // waiting for the share listener's outcome.
        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String content, String url, String imgUrl, String type, String source, List<String> platList, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + imgUrl);
                ShareUtils.doUmengShare(getActivity(), title, content, url, imgUrl, type, source, platList, new ShareListener());
                if (shareResult != null)
                    shareResult.onSuccess();
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String imgUrl, String type, String source, String plat, String imagePath, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + imgUrl + ", imagePath: " + imagePath + ", plat: " + plat);
                shareToPlat(title, content, url, imgUrl, type, source, plat, imagePath);
                if (shareResult != null)
                    shareResult.onSuccess();
            }
        };
        pluginList.add(socialSharePlugin);

        //URLOverride主要作用在于，拦截url之后，可以做一些事情
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Log.d(TAG, "拦截到URL:" + url);
                Uri uri = Uri.parse(url);
                if ("goLoginPage".equalsIgnoreCase(uri.getHost())) {
                    UserSystem.goToLoginActivity(getActivity());
                }
            }
        };

        // Tab requests act only when the fragment is hosted by MainTabActivity; in any other
        // activity they are ignored.
        XSLTabPlugin tabPlugin = new XSLTabPlugin(xslWebViewEngine) {
            @Override
            public void toggleTabRedDot(boolean isShowRedDot) {
                if (activity instanceof MainTabActivity) {
                    MainTabActivity tabActivity = (MainTabActivity) activity;
                    tabActivity.setCircleRedDotVisibility(isShowRedDot);
                }
            }

            @Override
            public void toggleTabBar(boolean isShown) {
                if (activity instanceof MainTabActivity) {
                    MainTabActivity tabActivity = (MainTabActivity) activity;
                    if (isShown) {
                        tabActivity.showMainTab();
                    } else {
                        tabActivity.hideMainTab();
                    }
                }
            }
        };

        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);

        pluginList.add(new XSLRouterPlugin(xslWebViewEngine));
        pluginList.add(imagePlugin);
        pluginList.add(videoPlugin);
        pluginList.add(xslNavigationPlugin);
        pluginList.add(socialSharePlugin);
        pluginList.add(urlOverridePlugin);
        pluginList.add(tabPlugin);
        // All plugins are registered in one call once the list is complete.
        xslWebViewEngine.enablePlugins(pluginList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The null check covers visibility changes that arrive before onCreateView has created the
        // engine.
        if (xslWebViewEngine != null) {
            xslWebViewEngine.notifyVisibilityChanged(!hidden);
        }
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * 统计页面可见性
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        xslWebViewEngine.notifyVisibilityChanged(false);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops broadcast callbacks into a destroyed view. Nulling the field lets
        // onCreateView create a fresh subscription.
        if (subscriptionList != null) {
            subscriptionList.unsubscribe();
            subscriptionList = null;
        }
    }

    /**
     * 页面加载完成前先缓存调用，待页面加载完成后再推送
     *
     * @param contentId
     */
    public void reloadDiscussionCircleByExternal(String contentId) {
        // Pushes go straight to the page only when the engine exists and the first page has
        // finished loading. Otherwise they are queued; each call adds its own entry, so duplicates
        // are kept and all run in call order.
        XSLWebView webView = xslWebViewEngine == null ? null : (XSLWebView) xslWebViewEngine.getXSLWebView();
        if (webView != null && isPageFinish) {
            zhenliaoquanRoutePush(contentId);
            Log.d(TAG, "zhenliaoquanRoutePush:" + contentId);
        } else {
            // The queued runnable only posts to the handler, so the actual JS call runs on a later
            // loop turn, after onPageFinished has returned and cleared the list.
            runnableList.add(() -> handler.post(() -> {
                zhenliaoquanRoutePush(contentId);
                Log.d(TAG, "zhenliaoquanRoutePush:" + contentId);
            }));
        }
    }

    /**
     * zhenliaoquanRoutePush(id) => native调用js方法
     *
     * @param contentId
     */
    public void zhenliaoquanRoutePush(String contentId) {
        XSLWebView webView = (XSLWebView) xslWebViewEngine.getXSLWebView();
        // 转义后再拼入JS字符串字面量
        String escapedId = contentId == null ? null : contentId.replace("\\", "\\\\").replace("'", "\\'");
        webView.callJSMethod("zhenliaoquanRoutePush('" + escapedId + "')");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        xslWebViewEngine.destroy();
    }

    public boolean onKeyDown(KeyEvent event) {
        // Returns true when the back press was consumed. Other keys, or a back press not handled
        // by the client outside MainTabActivity, return false so the caller can handle them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The web view client gets the first chance to consume back before history or tab
            // handling runs.
            if (myWebViewClient.onBackPressed()) {
                return true;
            }
            if (activity instanceof MainTabActivity) {
                MainTabActivity mainTabActivity = (MainTabActivity) activity;
                //检查MainTab是否可见
                if (mainTabActivity.isTabFrameVisible()) {
                    goBackWithMainTab();
                } else {
                    //无法后退时回到首页
                    if (xslWebViewEngine.canGoBack()) {
                        xslWebViewEngine.goBack();
                    } else {
                        // At the start of the history with the tab bar hidden, back returns to the
                        // default circle page and shows the tab bar again instead of leaving.
                        URL = AppUrls.NEW_MEDICAL_CIRCLE;
                        xslWebViewEngine.loadUrl(URL);
                        mainTabActivity.showMainTab();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 后退需双击
     */
    private void goBackWithMainTab() {
        if (this.getActivity() == null) {
            return;
        }
        long second = System.currentTimeMillis();
        // Presses more than 2000 ms apart only show the toast and restart the window. For example,
        // a press at t=10000 followed by one at 11500 (1500 ≤ 2000) finishes the activity, while a
        // second press at 12500 (2500 > 2000) shows the toast again.
        if (second - firstTime > 2000L) {
            ToastWrapper.showText(getString(R.string.mainact_back_again));
            firstTime = second;
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareToPlat(String title, String commond, String url, String picUrl, String type, String source, String plat, String imagePath) {
        //目前这边只做微信分享
        if (!plat.equals("WEIXIN")) {
            XToast.makeText(activity, "仅支持微信分享").show();
            return;
        }
        UMImage image = null;
        // A local image path takes precedence over picUrl. A path shares the image alone and
        // returns without title, text or link, and if the file is missing or does not decode, it
        // shows a toast.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap localBitmap = ImageUtil.getLocalBitmap(activity, imagePath);
            boolean fileNotExists = FileUtils.notExists(imagePath);
            if (!fileNotExists && localBitmap != null) {
                //文件存在，而且解析出bitmap不为空
                image = new UMImage(activity, localBitmap);
                // The thumbnail is a 100×140 filtered scale of the full bitmap; the full image is
                // sent as PNG.
                UMImage umImage1 = new UMImage(activity, Bitmap.createScaledBitmap(localBitmap, 100, 140, true));
                image.setThumb(umImage1);
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                image.compressFormat = compressFormat;
                ShareUtils.doUmengWeiXinShare(activity, image, new ShareListener());
                return;
            } else {
                XToast.makeText(activity, "文件不存在").show();
                return;
            }
        } else if (!TextUtils.isEmpty(picUrl)) {
            image = new UMImage(activity, picUrl);
        }
        ShareUtils.doUmengWeiXinShare(getActivity(), title, commond, url, image, new ShareListener());
    }

    /**
     * Non-static so it can read and update the fragment's page-finished flag and pending-push
     * queue.
     */
    class MyWebViewClient extends DefaultWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page drains the queue; later loads skip this block, and
            // pushes made after it go straight to the page.
            if (!isPageFinish) {
                isPageFinish = true;
                // Each stored runnable only posts the real push to the handler, so running them
                // here is quick and the list can be cleared right after.
                for (Iterator<Runnable> iterator = runnableList.iterator(); iterator.hasNext(); ) {
                    Runnable runnable = iterator.next();
                    runnable.run();
                }
                runnableList.clear();
            }
        }

        @Override
        public boolean onOverrideUrlLoading(WebView webView, String url) {
            // The scheme is matched anywhere in the URL, not only at its start. Matching URLs are
            // handled natively, and true stops the web view from loading them.
            if (url.contains("welveza-medchart-inner://")) {
                Uri uri = Uri.parse(url);
                MedchatInnerScheme.go(activity, uri);
                return true;
            }
            return super.onOverrideUrlLoading(webView, url);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // xslWebView is the field filled by setXslWebView in onCreateView; before that,
            // full-screen requests are ignored.
            if (xslWebView == null) {
                return;
            }
            // Entering a custom view sets full screen and no-limits layout and forces landscape;
            // onHideCustomView removes the same flags and forces portrait, not the orientation
            // that was set before.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; //  Hide the status bar
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            if (xslWebView == null) {
                return;
            }
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
            super.onHideCustomView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

}
