/*
 * Shows a web page whose title bar gets two extra image buttons, and supplies the plugins with a
 * per-host permission table fetched in the background. onCreate builds a custom client, creates
 * the engine with it, registers a router and an auth plugin, starts the permission request and
 * then loads the "url" extra. The response is parsed into a host-to-modules map and passed to the
 * engine on the main thread; a failure passes the map as it stands and shows a toast. Back can be
 * handed to a page function, then to the client, then to page history. Entering video fullscreen
 * forces landscape and leaving it restores portrait.
 */
package com.welveza.xslwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslwebview.beans.AuthBean;
import com.welveza.xslwebview.beans.ModuleBean;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.XSLAuthPlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.util.AuthRequestUtil;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * CreditMarketWebViewActivity is a demo activity, if this activity is not fit for your app,
 * u can build your own activity using similar code in this class.
 */
public class CreditMarketWebViewActivity extends FragmentActivity{

    private XSLWebViewInterface xslWebViewEngine;
    private String url = "https://qa-websdk.example";
    private Activity activity;
    private String backType ="back";//back return close
    /**
     * Page opened by the left title button; it is read at click time, so assigning it elsewhere
     * changes what every open instance opens next.
     */
    public static String instructionUrl = "https://rich-editor.example/s/uXQ_Ep9u_";
    /**
     * When this name is non-empty and navigationEngine is set, Back is forwarded to that page
     * function instead of being handled here.
     */
    private String JSFunctionName = "";
    private MyWebViewClient myWebViewClient;
    private XSLWebView coreWebView;

    private XSLWebViewInterface navigationEngine;

    public static void start(Context context, String url){
        Intent intent = new Intent(context, CreditMarketWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = CreditMarketWebViewActivity.this;
        //Get webview instance
        myWebViewClient = new MyWebViewClient();
        // The client is created first because the engine takes it at creation; it gets the view
        // only afterwards through setXslWebView, since the view is made inside the engine.
        xslWebViewEngine = XSLWebViewEngine.create(this, myWebViewClient);
        // The cast holds because getXSLWebView returns the engine's XSLWebView.
        coreWebView = (XSLWebView)xslWebViewEngine.getXSLWebView();
        myWebViewClient.setXslWebView(coreWebView);
        setContentView(coreWebView);
        //Parse url
        url = getIntent().getStringExtra("url");
        //Inject your js interface plugins you need
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        //auth plugin for domain check
        XSLAuthPlugin authPlugin = new XSLAuthPlugin(xslWebViewEngine);
        //router plugin for open page
        XSLWebViewPlugin routerPlugin = new XSLRouterPlugin(xslWebViewEngine);
        // The host permission table for the auth plugin is handed to the plugin manager later, by
        // setPluginAuthData.
        plugins.add(routerPlugin);
        plugins.add(authPlugin);

        xslWebViewEngine.enablePlugins(plugins);
        // The permission request runs asynchronously, so the page starts loading before the table
        // arrives.
        setPluginAuthData();
        //start loading url
        xslWebViewEngine.loadUrl(url);
        // The title bar is adjusted after loading starts; its views are looked up inside the
        // XSLWebView's own layout.
        initTitleBar();

    }

    private void initTitleBar(){
        //右边的标题背景 动态加上去
        coreWebView.findViewById(R.id.layout_right_theme_button).setVisibility(View.VISIBLE);
        ImageView titleLeft = coreWebView.findViewById(R.id.back_title_right_left_img);
        titleLeft.setImageResource(R.drawable.icon_instruction);
        ImageView titleRight  = coreWebView.findViewById(R.id.back_title_right_img);
        titleRight.setImageResource(R.drawable.icon_balance_detail);
        View view = coreWebView.findViewById(R.id.view); //去掉图片bottom 的目录
        view.setVisibility(View.GONE);
        // The left button opens instructionUrl through the app scheme router; trackViewOnClick
        // then reports the click to analytics.
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XSLScheme.go(CreditMarketWebViewActivity.this, "xsl-app://webview/open?url=" + instructionUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XSLScheme.go(CreditMarketWebViewActivity.this, "xsl-app://revenue/xslcoinDetail");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Maps each host to its permitted modules; filled only from the response below, where a
     * repeated host replaces the earlier entry.
     */
    HashMap<String, List<ModuleBean>> authDatas = new HashMap<>();
    /**
     * Kept so onDestroy can cancel the request.
     */
    private Subscription authSubscription;
    private void setPluginAuthData() {
        // The request runs on an IO thread and results are observed on the main thread, so
        // authDatas and the engine are only touched on the UI thread.
        authSubscription = Observable.create(AuthRequestUtil.getAuthData(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // A null response leaves setPluginAuthData uncalled.
                        if(o == null){
                            return;
                        }
                        // The response is a JSON array of entries that each list hosts and
                        // modules, and each host gets its own copy of the modules list: an entry
                        // with hosts [a, b] and modules [m1, m2] yields a→[m1, m2] and b→[m1, m2]
                        // as separate lists.
                        List<AuthBean> modules = JSONArray.parseArray(o.toString(), AuthBean.class);
                        for(AuthBean bean : modules){
                            List<String> hosts = bean.getHosts();
                            List<ModuleBean> moduleBeans = bean.getModules();
                            for(int i = 0; i  < hosts.size() ; i++){
                                String host = hosts.get(i);

                                List<ModuleBean> need = new ArrayList<>();
                                for(int j = 0; j < moduleBeans.size(); j++){
                                    need.add(moduleBeans.get(j));
                                }
                                authDatas.put(host,need);
                            }

                        }
                        // Passes the whole map with the ready flag set to true.
                        xslWebViewEngine.setPluginAuthData(authDatas, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the map is passed as it stands, empty if no response arrived,
                        // still flagged ready, and a toast reports that fetching permissions
                        // failed.
                        xslWebViewEngine.setPluginAuthData(authDatas, true);
                        Toast.makeText(CreditMarketWebViewActivity.this, "获取鉴权失败", Toast.LENGTH_SHORT).show();
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Back is tried in order: the page function, the client's own handling (true means consumed),
     * page history, then finishing.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(JSFunctionName) && navigationEngine != null) {
            //主动回退给前端--activity 不要再有任何返回处理了
            navigationEngine.callJsMethod(JSFunctionName, "");
            return;
        }
        if (backType.equals("back")) {
            if (myWebViewClient.onBackPressed()) {
                return;
            }
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            }else{
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing first keeps a late response from calling setPluginAuthData on an engine
        // that destroy has already cleared.
        if (authSubscription != null) {
            authSubscription.unsubscribe();
        }
        xslWebViewEngine.destroy();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Client handed to the engine at creation; most overrides only delegate, while the custom-view
     * pair switches the window in and out of fullscreen landscape.
     */
    class MyWebViewClient extends DefaultWebViewClient{


        @Override
        public boolean onOverrideUrlLoading(WebView view, String url) {
            return super.onOverrideUrlLoading(view, url);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Without a view set on the client the window stays as it is.
            if (xslWebView == null) {
                return;
            }
            Window window = CreditMarketWebViewActivity.this.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets content extend
            // past the screen decorations, before the orientation is locked to landscape.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            CreditMarketWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Undoes each window change made by onShowCustomView and returns to portrait; super
            // runs last, after the window is restored.
            if (xslWebView == null) {
                return;
            }
            Window window = CreditMarketWebViewActivity.this.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            CreditMarketWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }


}
