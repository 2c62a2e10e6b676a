/*
 * Shows a web page in an in-app WebView under a title taken from the intent. onCreate reads the
 * extras, builds the view, then starts GetMoreDetailAsyncTask. On the UI thread, that task loads
 * the URL, adding sessionKey, info and email query parameters when ReferInfo was passed. A
 * WebChromeClient drives a progress dialog from load progress. Page scripts reach the app through
 * the "userInfoJS" bridge to open links, videos, downloads and the app market, or to show feedback
 * dialogs. The back key and the title bar's left button step back through web history and finish
 * with RESULT_OK only when none is left.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.http.mWebViewClient;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.Dialog.ProgressDialog;
import com.drarorel.dossier.views.TopBarView;
import com.AlvaTor.IntentToCommonActUtil;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.umeng.analytics.MobclickAgent;

/**
 * @description: 更多详细信息页面即替换webview的页面加载网站地址
 */
public class URLBrowserByTitleActivity extends BaseActivity
{

    /**
     * Extra keys callers use when starting this activity; INTENT_TITLE and INTENT_REFERRER map to
     * keys whose text differs from the constant names.
     */
    public static final String INTENT_SessionKey = "SessionKey";
    public static final String INTENT_URL = "URL";
    public static final String INTENT_TITLE = "param_item";
    public static final String INTENT_REFERRER = "source_page";
    public static final String INTENT_ReferInfo = "ReferInfo";
    public static final String INTENT_WebData = "IntentToWebData";

    private WebView detailWebView;

    private ProgressDialog spd = null;
    private String ReferInfo = null;
    private Context context;
    private String titleName;
    private String IntentToWebData = null;
    /**
     * Time of the last forced re-show of the progress dialog, used by onProgressChanged to refresh
     * the dialog once more than 30 seconds have passed.
     */
    private long time;
    private Intent homeIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        homeIntent = getIntent();
        titleName = homeIntent.getStringExtra(INTENT_TITLE);
        String urlAddress = homeIntent.getStringExtra(INTENT_URL);
        IntentToWebData = homeIntent.getStringExtra(INTENT_WebData);
        String sessionKey = homeIntent.getStringExtra(INTENT_SessionKey);
        if (homeIntent.hasExtra(INTENT_ReferInfo)) {
            ReferInfo = homeIntent.getStringExtra(INTENT_ReferInfo);
        }
        // the title bar needs titleName, so the view is built after reading the extras
        initView();
        // Created after initView but before the load task starts, so the chrome client's progress
        // callbacks find it.
        spd = new ProgressDialog(context);
        new GetMoreDetailAsyncTask(sessionKey).execute(urlAddress, IntentToWebData);
    }

    /**
     * 作用：初始化view
     */
    private void initView() {
        setContentView(R.layout.common_basemain);
        
        TopBarView topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle(titleName);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.common_basemain_main_layout);
        detailWebView = new WebView(this);
        detailWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(detailWebView);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.canGoBack();
        detailWebView.setVerticalScrollBarEnabled(true);
        detailWebView.requestFocus();
        detailWebView.setWebViewClient(new mWebViewClient(this));
        time = System.currentTimeMillis();
        // Example: load starts at time 0 and progress reaches 40 at 31000 ms. The dialog is
        // dismissed and shown again, time becomes 31000, and because 40 is not 100 it stays
        // showing. At 100 it is dismissed. Any exception from the dialog is printed and ignored.
        detailWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    if (System.currentTimeMillis() - time > 30000) {
                        spd.dismiss();
                        spd.show();
                        time = System.currentTimeMillis();
                    }
                    if (newProgress == 100) {
                        spd.dismiss();
                    } else {
                        spd.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each @JavascriptInterface method can be called from page script as
        // userInfoJS.<name>(...). Such calls arrive on a background thread, which is why the two
        // feedback methods post their dialog work with runOnUiThread.
        detailWebView.addJavascriptInterface(new Object() {
            /**
             * 用于在新页面打开链接
             * 
             * @param s
             * @param url
             */
            @JavascriptInterface
            public void getUrl(String s, String url) {
                // The first argument s is ignored; only a non-null url opens a new browser
                // activity through IntentToCommonActUtil.
                if (url != null) {
                    IntentToCommonActUtil.IntentToURLBrowerAct(URLBrowserByTitleActivity.this, 0,
                            "", url, null, 0);
                }
            }

            /**
             * 点击播放视频用
             * 
             * @param vid
             */
            @JavascriptInterface
            public void getVideoUrl(String vid) {
                if (vid != null) {
                    LoadSysSoft lss = new LoadSysSoft();
                    lss.OpenVideo(URLBrowserByTitleActivity.this.context, vid);
                }
            }

            /**
             * 区别于上面的方法，这里用于下载文件用。 用浏览器打开去下载
             * 
             * @param url
             */
            @JavascriptInterface
            public void getDownLoadUrl(String url) {
                if (url != null) {
                    LoadSysSoft lss = new LoadSysSoft();
                    lss.OpenBrowser(URLBrowserByTitleActivity.this.context, url);
                }
            }

            /**
             * 用于打开应用市场的方法
             * 
             * @param url
             */
            @JavascriptInterface
            public void OpenMarketApp(String url) {
                if (url != null) {
                    LoadSysSoft lss = new LoadSysSoft();
                    lss.OpenMarketApp(URLBrowserByTitleActivity.this.context, url);
                }
            }

            /**
             * 用于成功的消息回溯
             * 
             * @param msg
             */
            @JavascriptInterface
            public void getSuccessFeedBack(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success dialog: its upper button closes this screen through
                        // FinishActivity, returning RESULT_OK to the caller.
                        BaseDialog baseDialog = new BaseDialog(URLBrowserByTitleActivity.this.context, 1);
                        baseDialog.show();
                        baseDialog.setTitle(XSLApplication.getInstance().getString(
                                R.string.common_title_of_tips));
                        baseDialog.setContent(msg);
                        baseDialog
                                .setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener() {

                                    @Override
                                    public void onButtonClick(View view) {
                                        URLBrowserByTitleActivity.this.FinishActivity();
                                    }
                                });
                    }
                });
            }

            /**
             * 用于失败的消息回溯
             * 
             * @param msg
             */
            @JavascriptInterface
            public void getFailureFeedBack(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure dialog: unlike the success case it sets no button listener, so
                        // this screen stays open.
                        BaseDialog baseDialog = new BaseDialog(URLBrowserByTitleActivity.this.context, 1);
                        baseDialog.show();
                        baseDialog.setTitle(XSLApplication.getInstance().getString(
                                R.string.common_title_of_tips));
                        baseDialog.setContent(msg);
                    }
                });
            }
        }, "userInfoJS");

        detailWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested again on every touch; returning false lets the WebView still
                // handle the touch itself.
                detailWebView.requestFocus();
                return false;
            }
        });
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                MobclickAgent.onEvent(context, "更多详细界面", "返回按钮");
                // Same rule as the back key: go back one page while web history remains, and
                // finish only from the first page.
                if (!detailWebView.canGoBack()) {
                    FinishActivity();
                } else {
                    detailWebView.goBack();
                }
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MoreDetailActivity", "onPause=========================================");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on, and the method returns false for every key without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!detailWebView.canGoBack()) {
                FinishActivity();
            } else {
                detailWebView.goBack();
            }
        }
        return false;
    }

    /**
     * 作用：结束当前activity
     */
    private void FinishActivity() {
        // Returns the launching intent as-is with RESULT_OK. The slide animation is set right
        // after finish() so it applies to this exit.
        URLBrowserByTitleActivity.this.setResult(RESULT_OK, homeIntent);
        finish();
        overridePendingTransition(R.anim.common_push_right_in, R.anim.common_push_right_out);
    }

    class GetMoreDetailAsyncTask extends AsyncTask<String, Integer, String>
    {
        String sessionkey;

        public GetMoreDetailAsyncTask(String sessionkey) {
            this.sessionkey = sessionkey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only hands the URL back unchanged, so the real work, loadUrl, happens in
            // onPostExecute on the UI thread, where WebView calls must be made.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (ReferInfo != null) {
                detailWebView.loadUrl(result + "&sessionKey=" + Uri.encode(sessionkey, "@") + "&info=" + Uri.encode(ReferInfo, "@")
                        + "&email=" + Uri.encode(IntentToWebData, "@"));
            } else {
                detailWebView.loadUrl(result);
            }
        }

    }
}
