/*
 * Shows a web page in a CircleWebView under a native title bar and lets the page's JavaScript
 * drive native screens. Callers fill a WebViewOptions through Builder and start the activity with
 * go(), which copies every option into intent extras. onCreate builds the views, wires the
 * title-bar buttons, reads the extras back in configWebView, and loads the URL, adding request
 * headers for hosts in the domain list. Page events arrive through the WebViewListener callbacks.
 * Calls from the page come in on the object registered as "androidNative" and are posted to
 * CallbackHandler, which does the UI work; the title, url and jsCode fields are shared by all of
 * these paths.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.share.ShareImageGridViewActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FeedbackWebViewActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.bugly.beta.Beta;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.view.CircleWebView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.StringUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: XSLWebViewActivity
 * @Description: It is used to show site with the webview.
 */
public class XSLWebViewActivity extends BaseActivity implements CircleWebView.WebViewListener {

  public static final String TAG = XSLWebViewActivity.class.getSimpleName();
  private ProgressBar progressbar;
  private Context context;
  /**
   * Message code for the full-image preview, handled by the last case in CallbackHandler. Like
   * every message code in this class it must differ from the others, because they are all case
   * labels of one switch.
   */
  private static final int PREVIEW_FULL_IMAGE = 0x11119;

  /**
   * The URL actually loaded: the extra with spaces removed, plus sessionKey when requested. It is
   * also the link shared by the share button and the page passed to WebViewUtil.download.
   */
  public String url = "";
  /**
   * Script from the launching options, run again after every finished page load; blank or null
   * means nothing is run.
   */
  private String jsCode;

  /**
   * Current title text. It is replaced by the options title, by page titles, by the chrome client
   * and by setNavTitle, and the share button uses it.
   */
  public String title = "";

  /**
   * Defaults to true but is overwritten from the intent in configWebView; onPageFinished reads it.
   */
  private boolean shouldShowCloseButton = true;

  /**
   * Created in code rather than in the layout, then added to webViewContainer in initView.
   */
  public CircleWebView webView;
  public LinearLayout webViewContainer;
  /**
   * Read in configWebView; when false, onProgressChanged keeps the bar hidden.
   */
  private boolean shouldShowProgressBar ;
  public RelativeLayout webViewHeaderView;
  public TextView webViewHeaderTextView;
  public TextView webViewHeaderImageView;

  /**
   * Created in initView on the UI thread, so every message the JavaScript methods post is handled
   * there.
   */
  private CallbackHandler handler;
  /**
   * Message codes ("what" values) that the JavaScript methods post to CallbackHandler.
   */
  public static final int MSG_SHOW_MENU = 0x01;
  public static final int MSG_HIDE_MENU = 0x02;
  public static final int MSG_SHOW_SHARE = 0x03;
  public static final int MSG_HIDE_SHARE = 0x04;
  public static final int MSG_LOGIN = 0x05;
  public static final int MSG_FEEDBACK = 0x06;
  public static final int MSG_SHARE = 0x09;
  public static final int MSG_GO_BACK = 0x10;
  public static final int MSG_SET_TITLE = 0x11;
  public static final int SHOW_NAVIGATION_MORE = 0x14;
  public static final int SHOW_NAVIGATION_TEXT = 0x15;
  public static final int CLOSE = 0x16;
  public static final int UPGRADE = 0x17;
  public static final int GO_CREDIT_MARKET = 0x18;
  public static final int JUMP_TO_AUTH = 0x19;
  public static final int COPY_TEXT = 0x20;
  // Go to the social tab
  public static final int GO_SOCIAL = 0x21;

  // 跳转到用户组页面
  public static final int GO_GROUP = 0x22;

  // 跳转到用户组讨论
  public static final int GO_DISCUSS = 0x23;

  // 跳转到微圈web页
  public static final int GO_CIRCLE = 0x24;

  public TextView backBtn;
  private TextView closeBtn;
  public TextView menuText;


  /**
   * Starts visible with the "more" icon and opens the popup menu; SHOW_NAVIGATION_MORE replaces
   * its click handler with one that runs page JavaScript.
   */
  public ImageView menu;


  /**
   * Message code for opening a medical record; handled in CallbackHandler.
   */
  public  final static int  GO_RECORD_DETAIL  = 69936;

  /**
   * Message code that both selectShareImages and selectImages post to open the photo source
   * dialog.
   */
  public  final static int  TO_CHOOSE_PIC  = 69920;

  /**
   * Share button in the title area. configWebView sets whether it shows, and it can be toggled
   * later by MSG_SHOW_SHARE and MSG_HIDE_SHARE.
   */
  public ImageView socialShare;

  private LinearLayout back;

  public View titleLayout;

  /**
   * The layout the progress bar is added to, below the title bar.
   */
  public RelativeLayout rootView;


  /**
   * Request code used when the capture screen is started from the photo dialog. Its result goes
   * through onActivityResult to chromeClient.
   */
  public static int TAKE_PICTURE = 1;

  /**
   * Request code used when the album picker is started from the photo dialog.
   */
  public static int SELECT_IMAGE_FROM_LOCAL = 2;

  /**
   * Set in configWebView during onCreate. onActivityResult calls it unchecked, so it must exist
   * before any result can arrive.
   */
  private FileChooserChromeClient chromeClient;

  /*白名单域名*/
  private static ArrayList<String> domainList = Lists.newArrayList("portal.example","clinic.example");



  /**
   * Appends the current user token as a sessionKey query parameter. url must be non-null, because
   * contains is called on it.
   */
  private static String getSessionKeyUrl(String url) {
    // Leaves the URL unchanged if any sessionKey is already present, so applying this twice adds
    // only one.
    if (url.contains("sessionKey=")) {
      return url;
    }

    String param = url.contains("?") ? "&" : "?";
    return url + param + "sessionKey=" + UserSystemUtil.getUserToken();
  }

  /**
   * Starts clazz, which is this activity or a subclass, with every option carried as an extra.
   */
  public static void go(Context from, Class<? extends XSLWebViewActivity> clazz, WebViewOptions options) {
    from.startActivity(initIntent(from, clazz, options));
  }

  /**
   * Same as the other go overload, but the bundle is merged after the option extras, so a bundle
   * key equal to an option key replaces that option's value.
   */
  public static void go(Context from, Class<? extends XSLWebViewActivity> clazz, WebViewOptions options, Bundle bundle) {
    Intent intent = initIntent(from, clazz, options);
    intent.putExtras(bundle);
    from.startActivity(intent);
  }

  /**
   * Writes all nine option values, so on this path configWebView's "true" fallbacks never apply
   * and Builder defaults (false, -1, null) reach the activity.
   */
  private static Intent initIntent(Context from, Class<? extends XSLWebViewActivity> clazz, WebViewOptions options) {
    Intent intent = new Intent(from, clazz);
    intent.putExtra(options.EXTRA_SHOW_CLOSE_BUTTON, options.isShouldShowCloseButton());
    intent.putExtra(options.EXTRA_SHOW_MENU, options.isShouldShowMenu());
    intent.putExtra(options.EXTRA_SHOW_SHARE_BUTTON, options.isShouldShowShareButton());
    intent.putExtra(options.EXTRA_ADD_SESSION_KEY, options.isShouldAddSessionKey());
    intent.putExtra(options.EXTRA_SHOW_PROGRESSBAR, options.isShouldShowProgressBar());
    intent.putExtra(options.EXTRA_WEB_VIEW_URL, options.getUrl());
    intent.putExtra(options.EXTRA_WEB_VIEW_TITLE, options.getTitle());
    intent.putExtra(options.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, options.getSoftInputMode());
    intent.putExtra(options.EXTRA_WEB_VIEW_JS_CODE, options.getJsCode());
    // NEW_TASK lets the intent be started from a non-Activity context such as the application.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Tears a WebView down: scripts off, detached from its parent, children removed, then destroyed.
   * A null view is ignored.
   */
  public static void destroyWebView(WebView webView) {
    if (webView == null) {
      return;
    }

    // Stops scripts first so the page can no longer call back while it is being torn down.
    webView.getSettings().setJavaScriptEnabled(false);
    ViewParent parent = webView.getParent();
    // The view is detached before destroy, as WebView requires destroy on a view that is no longer
    // in the hierarchy.
    if (parent != null) {
      ((ViewGroup) parent).removeView(webView);
    }

    webView.removeAllViews();
    try {
      // Any failure during destroy is only logged, so onDestroy still completes.
      webView.destroy();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Order matters here. initView creates every view, initListener and configWebView use them, and
   * configWebView sets url and the cookie before loading starts.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before initView, because initTitleBar and the progress bar read context.
    context = XSLWebViewActivity.this;
    setContentView(R.layout.webview);

    initView();

    initListener();

    configWebView();

    // Only hosts in the domain list get the identity headers; other pages load with no extra
    // headers.
    if (isXslPage(url)) {
      HashMap<String, String> headers = getHeaders();
      webView.loadUrl(url, headers);
      // Reports the same load, with the same headers, to the analytics JavaScript bridge hook.
      JSHookAop.loadUrl(webView, url, headers);
    } else {
      webView.loadUrl(url);
      JSHookAop.loadUrl(webView, url);
    }
  }

  /**
   * 判断该地址是否属于白名单域名，此类页面加载时附带请求头
   *
   * @param url
   * @return
   */
  private boolean isXslPage(String url) {
    // Empty URLs and URLs without a host, such as relative or opaque ones, never match.
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    if (TextUtils.isEmpty(host)) {
      return false;
    }

    String domain = host.substring(host.indexOf(".") + 1);
    return domainList.contains(domain);
  }

  /**
   * Builds the four identity headers sent with whitelisted page loads: security id, trace id, user
   * agent and user token.
   */
  private HashMap<String, String> getHeaders() {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("X-Security-Id", UserCenterUtil.getSecurityId(context));
    headers.put("X-Trace-Id", UserCenterUtil.getTraceId());
    headers.put("X-User-Agent", UserCenterUtil.getUserAgent(context));
    headers.put("X-User-Token", UserSystemUtil.getUserToken());
    return headers;
  }

  /**
   * Looks up the layout views, creates the WebView, handler and progress bar. initTitleBar runs
   * first so subclasses can change the title bar before anything else.
   */
  private void initView() {
    initTitleBar();
    rootView = (RelativeLayout) this.findViewById(R.id.webview_rootview);
    // init controls.
    socialShare = (ImageView) this.findViewById(R.id.web_view_social_share);

    // init webView and its container.
    webViewContainer = (LinearLayout) this.findViewById(R.id.web_view_container);
    // The WebView fills the container in both directions.
    webView = new CircleWebView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    webViewContainer.addView(webView, params);

    // init webViewHeaderView.
    webViewHeaderView = (RelativeLayout) this.findViewById(R.id.web_view_header_view_layout);
    webViewHeaderTextView = (TextView) this.findViewById(R.id.web_view_header_text_view);
    webViewHeaderImageView = (TextView) this.findViewById(R.id.web_view_header_image_view);

    // A Handler built without a Looper binds to the calling thread, here the UI thread in
    // onCreate.
    handler = new CallbackHandler(this);
    // init progress bar
    progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    // A horizontal bar 3 dp high, placed just below title_layout in the root layout.
    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 3));
    params3.addRule(RelativeLayout.BELOW, R.id.title_layout);
    progressbar.setLayoutParams(params3);
    rootView.addView(progressbar);
  }

  /**
   * Request code for the generic file chooser below.
   */
  private static final int REQUEST_SELECT_FILE = 10000;

  private void openImageChooserActivity() {
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);

    i.addCategory(Intent.CATEGORY_OPENABLE);

    i.setType("*/*");

    startActivityForResult(Intent.createChooser(i, getString(R.string.select_file)), REQUEST_SELECT_FILE);
  }

  /**
   * Customize the title bar subClass can override this.
   */
  public void initTitleBar() {
    // the title layout ,include title and the leftButton
    titleLayout = findViewById(R.id.title_layout);
    // leftButton layout.
    back = (LinearLayout) this.findViewById(R.id.back_title_back);
    // the leftButtonText.
    backBtn = (TextView) findViewById(R.id.back_title_left_text);
    // the close button.
    closeBtn = (TextView) this.findViewById(R.id.back_title_left_cancel);
    // Menu starts visible with the "more" icon; configWebView may hide it again.
    menu = (ImageView) this.findViewById(R.id.back_title_right_img);
    menu.setImageResource(R.drawable.title_bar_record_detail_more_btn);
    menu.setVisibility(View.VISIBLE);

    menuText = (TextView) this.findViewById(R.id.back_title_right_text);
    menuText.setVisibility(View.GONE);

    // Placeholder title shown until configWebView or the page supplies one. An override that skips
    // this method leaves back, closeBtn, menu and menuText null, and initListener and showCloseBtn
    // use them.
    title = context.getString(R.string.app_name);
    setTextViewText(R.id.back_title_title, title);
  }

  /**
   * Wires the title-bar buttons. Both back controls step back through web history before leaving,
   * and each handler also reports the click to analytics.
   */
  private void initListener() {
    back.setOnClickListener((view) ->  {
       {
        handleGoBack();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });

    backBtn.setOnClickListener((view) ->  {
       {
        handleGoBack();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });

    // The default menu action. setMenuClickListener replaces it when the page asks for a custom
    // "more" button.
    menu.setOnClickListener((view) ->  {
      WebViewMenuHelper.showPopupWindow(XSLWebViewActivity.this, null, webView);
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });

    socialShare.setOnClickListener((view) ->  {
      // Shares the loaded url. A blank title falls back to the generic share title string.
      ShareUtils.doUmengShare(XSLWebViewActivity.this, StringUtils.isBlank(title) ? getString(R.string.more_title_share) : title,
          getString(R.string.default_share_description), url, null, new ShareListener());

      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  /**
   * Goes back in web history if possible; otherwise closes the activity.
   */
  public void handleGoBack() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    //按下的如果是BACK
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The back key never reaches super, so it always goes back in web history first.
      handleGoBack();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Forward pause and resume to the WebView so its timers and media follow the activity.
    webView.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after super.onDestroy; the static helper also accepts a null view.
    destroyWebView(webView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Every result, including TAKE_PICTURE and SELECT_IMAGE_FROM_LOCAL, goes to chromeClient,
    // which decides what to do by request code.
    super.onActivityResult(requestCode, resultCode, intent);
    // 处理文件选择结果
    chromeClient.onChooseResult(requestCode, resultCode, intent);
  }

  /**
   * Reads the launch extras into fields and views, registers the JavaScript bridge and listener,
   * sets the cookie and installs the chrome client. It must run after initView and before loadUrl.
   */
  public void configWebView() {
    Intent intent = getIntent();
    // The "true" fallbacks apply only when an extra is missing, which happens when the intent was
    // not built by initIntent.
    shouldShowCloseButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_CLOSE_BUTTON, true);
    boolean shouldShowShareButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_SHARE_BUTTON, true);
    shouldShowProgressBar = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_PROGRESSBAR, true);
    boolean shouldAddSessionKey = intent.getBooleanExtra(WebViewOptions.EXTRA_ADD_SESSION_KEY, true);
    boolean shouldShowMenu = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_MENU, true);
    // Spaces are removed before the session key is added, so the token is never changed by this
    // step.
    url = StringUtils.deleteSpace(intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_URL));
    title = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_TITLE);
    // -1 is the "not set" value, which Builder also uses by default; only other values change the
    // window's soft input mode.
    int softInputMode = intent.getIntExtra(WebViewOptions.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, -1);

    jsCode = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_JS_CODE);
    if (softInputMode != -1) {
      getWindow().setSoftInputMode(softInputMode);
    }

    if (StringUtils.isNotBlank(title)) {
      setTextViewText(R.id.back_title_title, title);
    }

    // Appended to the cleaned url; the load in onCreate uses this final value.
    if (shouldAddSessionKey) {
      url = getSessionKeyUrl(url);
    }

    if (shouldShowShareButton) {
      socialShare.setVisibility(View.VISIBLE);
    } else {
      socialShare.setVisibility(View.GONE);
    }

    if (shouldShowMenu) {
      menu.setVisibility(View.VISIBLE);
    } else {
      menu.setVisibility(View.GONE);
    }

    // 创建链接事件，打通h5调用安卓部分
    webView.addJavascriptInterface(this, "androidNative");
    // Routes page events (start, finish, error, title, progress, URL overrides and downloads) to
    // this activity's WebViewListener methods.
    webView.setWebViewListener(this);
    // 设置Cookie
    CookieHelper.setCookieByMedChartOperation(context, UserSystemUtil.getUserToken(),
        DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));

    // The title callback updates both the field and the title bar text. The WeakReference keeps
    // the client from holding the activity alive.
    chromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this), (title) -> {
      this.title = title;
      setTextViewText(R.id.back_title_title, title);
    });

    // Replaces any chrome client the WebView had; progress and file choosing then go through
    // chromeClient.
    webView.setWebChromeClient(chromeClient);

  }

  /**
   * Sets the close label and a click handler that finishes the activity whatever the history.
   */
  protected void showCloseBtn() {
    closeBtn.setText("关闭");
    // set click event.
    closeBtn.setOnClickListener((view) ->  {
       {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
  }

  /**
   * Runs a script in the page. Callers pass a script body, not a "javascript:" URL.
   */
  public void callJSMethod(String method) {
    // Levels above 18 use evaluateJavascript and log the result. Older levels load a "javascript:"
    // URL instead, which returns no value.
    if (Build.VERSION.SDK_INT > 18) {
      webView.evaluateJavascript(method, value -> {
        Log.i(TAG, "onReceiveValue value=" + value);
      });
    } else {
      String javascript = "javascript:" + method;
      webView.loadUrl(javascript);
      JSHookAop.loadUrl(webView, javascript);
    }
  }

  @Override
  public void onDownload(String url, String mimetype) {
    // Passes the current page url along with the file url and MIME type.
    WebViewUtil.download(this, url, mimetype, this.url);

  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {

  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Offers the close button once the user has navigated past the first page, unless the options
    // turned it off.
    if (webView.canGoBack() && shouldShowCloseButton) {
      showCloseBtn();
    }

    // Runs again on every finished load, so the injected script must tolerate running more than
    // once.
    if (StringUtils.isNotBlank(jsCode)) {
      String javascript = "javascript:" + jsCode;
      webView.loadUrl(javascript);
      JSHookAop.loadUrl(webView, javascript);
    }
  }

  @Override
  public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
    ToastWrapper.showText("页面加载失败。" + description);
  }

  /**
   * The page's own title replaces whatever title was set before.
   */
  @Override
  public void onReceiveTitle(WebView view, String title) {
    this.title = title;
    setTextViewText(R.id.back_title_title, title);
  }

  @Override
  public boolean onOverrideUrlLoading(WebView view, String url) {

    // WebViewUtil decides whether this activity handles the URL itself; the boolean it returns
    // goes straight back to the WebView.
    return WebViewUtil.urlLoading(this, url);
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (!shouldShowProgressBar) {
      return;
    }
  }

  @Override
  public void onProgressChanged(WebView view, int i) {
    // When the bar is turned off it is hidden on every progress update.
    if (!shouldShowProgressBar) {
      progressbar.setVisibility(View.GONE);
      return;
    }

    // Example: 40 shows the bar and sets it to 40; 100 hides it. The bar's default range is 0 to
    // 100.
    if (i == 100) {
      progressbar.setVisibility(View.GONE);
    } else {
      if (progressbar.getVisibility() == View.GONE) {
        progressbar.setVisibility(View.VISIBLE);
      }
      progressbar.setProgress(i);
    }
  }

  // ***********start of the js adapters**********************

  // ***************************JavaScript调用android方法
  @JavascriptInterface
  public void showMenu() {
    // The page calls these methods on a WebView background thread, so each one only posts a
    // message and lets CallbackHandler do the work on the UI thread.
    handler.sendEmptyMessage(MSG_SHOW_MENU);
  }

  @JavascriptInterface
  public void hideMenu() {
    handler.sendEmptyMessage(MSG_HIDE_MENU);
  }

  @JavascriptInterface
  public void showShare() {
    handler.sendEmptyMessage(MSG_SHOW_SHARE);
  }

  @JavascriptInterface
  public void hideShare() {
    handler.sendEmptyMessage(MSG_HIDE_SHARE);
  }

  @JavascriptInterface
  public void setNavTitle(String msg) {
    // The field changes at once on the calling thread, while the title text is updated later on
    // the UI thread.
    this.title = msg;
    Message message = handler.obtainMessage(MSG_SET_TITLE, msg);
    message.sendToTarget();
  }

  @JavascriptInterface
  public void feedback() {
    handler.sendEmptyMessage(MSG_FEEDBACK);
  }

  @JavascriptInterface
  public void login() {
    handler.sendEmptyMessage(MSG_LOGIN);
  }

  @JavascriptInterface
  public void share(String msg) {
    // Expects a JSON string with a required "url" and optional "title", "content" and "picUrl"; it
    // is parsed in the handler.
    Message msg2 = handler.obtainMessage(MSG_SHARE, msg);
    msg2.sendToTarget();
  }

  @JavascriptInterface
  public void goBack() {
    handler.sendEmptyMessage(MSG_GO_BACK);
  }

  @JavascriptInterface
  public void showNavMore(String msg) {
    // msg is a script that the menu button runs when tapped, replacing the popup menu.
    handler.obtainMessage(SHOW_NAVIGATION_MORE, msg).sendToTarget();

  }

  @JavascriptInterface
  public void showNavText(String msg) {
    // msg is JSON such as {"text": ..., "callback": ...}; menuText shows the text and runs the
    // callback when tapped.
    handler.obtainMessage(SHOW_NAVIGATION_TEXT, msg).sendToTarget();
  }

  @JavascriptInterface
  public void close() {
    // Finishes the activity from the UI thread.
    handler.obtainMessage(CLOSE).sendToTarget();
  }

  @JavascriptInterface
  public void upgrade() {
    handler.obtainMessage(UPGRADE).sendToTarget();
  }

  @JavascriptInterface
  public void goCreditMarket() {
    handler.obtainMessage(GO_CREDIT_MARKET).sendToTarget();
  }

  @JavascriptInterface
  public void certify(String msg) {
    // Checks the network on the calling thread; with no network only a toast appears and nothing
    // is posted.
    if (!NetworkUtil.isNetworkAvailable(context)) {
      ToastWrapper.showText("当前无网络连接");
      return;
    }
    handler.obtainMessage(JUMP_TO_AUTH, msg).sendToTarget();
  }

  @Override
  @JavascriptInterface
  public void showToast(String msg) {
    // The only bridge method here that calls ToastWrapper directly instead of posting to the
    // handler.
    ToastWrapper.showText(msg);
  }

  @JavascriptInterface
  public void copyTextToClipboard(String text) {
    // The text is passed on as given; adding the app name to links happens in the handler.
    handler.obtainMessage(COPY_TEXT, text).sendToTarget();
  }

  @JavascriptInterface
  public void goSocial() {
    handler.obtainMessage(GO_SOCIAL).sendToTarget();
  }

  /**
   * goGroup, goDiscuss and goCircle post their argument as given; the handler appends id to a
   * circle URL or uses url directly.
   */
  @JavascriptInterface
  public void goGroup(String id) { handler.obtainMessage(GO_GROUP, id).sendToTarget(); }

  @JavascriptInterface
  public void goDiscuss(String id) { handler.obtainMessage(GO_DISCUSS, id).sendToTarget();
  }

  @JavascriptInterface
  public void goCircle (String url) { handler.obtainMessage(GO_CIRCLE, url).sendToTarget(); }

  /**
   * The number is boxed into msg.obj as an Integer, which the handler casts back to int.
   */
  @JavascriptInterface
  public void selectShareImages (int maxSize) {
    Message msg = handler.obtainMessage(TO_CHOOSE_PIC);
    msg.obj = maxSize;
    msg.sendToTarget();
  }

  /**
   * Posts the same message as selectShareImages.
   */
  @JavascriptInterface
  public void selectImages (int maxSize) {
    Message msg = handler.obtainMessage(TO_CHOOSE_PIC);
    msg.obj = maxSize;
    msg.sendToTarget();
  }

  @JavascriptInterface
  public void goRecordDetail (String id) {
    // The handler ignores a null or empty id.
    Message msg = handler.obtainMessage(GO_RECORD_DETAIL);
    msg.obj = id;
    msg.sendToTarget();
  }

  @JavascriptInterface
  public void browseImage (String msg) {
    // Expects JSON of the form {"urls": [...], "index": n}.
    handler.obtainMessage(PREVIEW_FULL_IMAGE, msg).sendToTarget();
  }

  private String getUrlForAddAppName(String url) {
    if (url.contains("?")) {
      return url + "&appName=medchart";
    }

    return url + "?appName=medchart";
  }

  private boolean isUrlAddress(String text) {
    return !TextUtils.isEmpty(text) && text.startsWith("http");
  }

  // ***********end of the js adapter**********************

  public void goToCreditMarket() {
    XSLCreditActivity.go(context);
  }

  public void doUpgrade() {
    // Without a network connection the upgrade check is skipped silently.
    if (!NetworkUtils.isNetworkConnected()) {
      return;
    }

    Beta.checkUpgrade(true, false);
  }

  /**
   * Replaces the menu's default popup handler. Each tap runs js in the page through callJSMethod.
   */
  public void setMenuClickListener(String js) {
    menu.setOnClickListener((view) ->  {
      callJSMethod(js);

      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  /**
   * Same as setMenuClickListener, but for the text button on the right.
   */
  public void setMenuTextClickListener(String js) {
    menuText.setOnClickListener((view) ->  {
      callJSMethod(js);

      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  /**
   * Values carried from caller to activity. The EXTRA_ keys are shared by initIntent, which writes
   * them, and configWebView, which reads them back.
   */
  public static class WebViewOptions {
    public static final String EXTRA_WEB_VIEW_URL = "url";
    public static final String EXTRA_WEB_VIEW_TITLE = "title";
    public static final String EXTRA_WEB_VIEW_SOFT_INPUT_MODE = "softInputMode";
    public static final String EXTRA_WEB_VIEW_JS_CODE = "jsCode";
    public static final String EXTRA_SHOW_CLOSE_BUTTON = "shouldShowCloseButton";
    public static final String EXTRA_SHOW_SHARE_BUTTON = "shouldShowShareButton";
    public static final String EXTRA_SHOW_PROGRESSBAR = "shouldShowProgressBar";
    public static final String EXTRA_ADD_SESSION_KEY = "shouldAddSessionKey";
    public static final String EXTRA_SHOW_MENU = "shouldShowMenu";

    private String url;
    private String title;
    private boolean shouldAddSessionKey;
    private boolean shouldShowCloseButton;
    private boolean shouldShowShareButton;
    private boolean shouldShowProgressBar;
    private boolean shouldShowMenu;
    private String jsCode;

    private int softInputMode;

    /**
     * Copies every Builder field; later changes to the Builder do not affect this instance.
     */
    public WebViewOptions(Builder builder) {
      this.shouldShowCloseButton = builder.shouldShowCloseButton;
      this.shouldShowShareButton = builder.shouldShowShareButton;
      this.shouldShowMenu = builder.shouldShowMenu;
      this.shouldAddSessionKey = builder.shouldAddSessionKey;
      this.shouldShowProgressBar = builder.shouldShowProgressBar;
      this.url = builder.url;
      this.title = builder.title;
      this.softInputMode = builder.softInputMode;
      this.jsCode = builder.jsCode;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public boolean isShouldShowCloseButton() {
      return shouldShowCloseButton;
    }

    public void setShouldShowCloseButton(boolean shouldShowCloseButton) {
      this.shouldShowCloseButton = shouldShowCloseButton;
    }

    public boolean isShouldShowShareButton() {
      return shouldShowShareButton;
    }

    public void setShouldShowShareButton(boolean shouldShowShareButton) {
      this.shouldShowShareButton = shouldShowShareButton;
    }

    public boolean isShouldShowMenu() {
      return shouldShowMenu;
    }

    public void setShouldShowMenu(boolean shouldShowShareButton) {
      this.shouldShowMenu = shouldShowShareButton;
    }

    public boolean isShouldShowProgressBar() {
      return shouldShowProgressBar;
    }

    public void setShouldShowProgressBar(boolean shouldShowProgressBar) {
      this.shouldShowProgressBar = shouldShowProgressBar;
    }

    public boolean isShouldAddSessionKey() {
      return shouldAddSessionKey;
    }

    public void setShouldAddSessionKey(boolean shouldAddSessionKey) {
      this.shouldAddSessionKey = shouldAddSessionKey;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public int getSoftInputMode() {
      return softInputMode;
    }

    public String getJsCode() {
      return jsCode;
    }

    public void setJsCode(String jsCode) {
      this.jsCode = jsCode;
    }
  }

  /**
   * Fluent setup for WebViewOptions. Booleans default to false, so a flag that is not set turns
   * that feature off once go() writes it.
   */
  public static class Builder {
    private boolean shouldShowCloseButton;
    private boolean shouldShowShareButton;
    private boolean shouldShowMenu;
    private boolean shouldAddSessionKey;
    private boolean shouldShowProgressBar;
    private String url;
    private String title;
    /**
     * -1 means "leave the window's soft input mode alone".
     */
    private int softInputMode = -1;
    private String jsCode;

    public Builder() {

    }

    public Builder shouldShowCloseButton(boolean shouldShowCloseButton) {
      this.shouldShowCloseButton = shouldShowCloseButton;
      return this;
    }

    public Builder shouldShowShareButton(boolean shouldShowShareButton) {
      this.shouldShowShareButton = shouldShowShareButton;
      return this;
    }

    public Builder shouldShowMenu(boolean shouldShowShareButton) {
      this.shouldShowMenu = shouldShowShareButton;
      return this;
    }

    // shouldShowProgressBar
    public Builder shouldShowProgressBar(boolean shouldShowProgressBar) {
      this.shouldShowProgressBar = shouldShowProgressBar;
      return this;
    }

    public Builder shouldAddSessionKey(boolean shouldAddSessionKey) {
      this.shouldAddSessionKey = shouldAddSessionKey;
      return this;
    }

    public Builder setURL(String url) {
      this.url = url;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setSoftInputMode(int softInputMode) {
      this.softInputMode = softInputMode;
      return this;
    }

    /**
     * Each call makes a new, independent WebViewOptions.
     */
    public WebViewOptions build() {
      return new WebViewOptions(this);
    }

    /**
     * The script is run after every page load; see onPageFinished.
     */
    public Builder evalAfterLoad(String jsCode) {
      this.jsCode = jsCode;
      return this;
    }
  }

  /**
   * Runs bridge requests on the UI thread. It holds the activity weakly so queued messages do not
   * keep a finished activity alive.
   */
  private static class CallbackHandler extends Handler {
    WeakReference<XSLWebViewActivity> mActivity;

    public CallbackHandler(XSLWebViewActivity activity) {
      mActivity = new WeakReference<XSLWebViewActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // If the activity has been collected, the message is dropped.
      if (mActivity.get() != null) {
        final XSLWebViewActivity activity = mActivity.get();
        switch (msg.what) {
          case MSG_SHOW_MENU:
            activity.menu.setVisibility(View.VISIBLE);
            break;
          case MSG_HIDE_MENU:
            // 此处需要根据需求隐藏菜单按钮
            activity.menu.setVisibility(View.GONE);
            break;
          case MSG_SHOW_SHARE:
            activity.socialShare.setVisibility(View.VISIBLE);
            break;
          case MSG_HIDE_SHARE:
            activity.socialShare.setVisibility(View.GONE);
            break;
          case MSG_LOGIN:
            // 登录
            UserSystemUtil.showLoginDialog(activity);
            break;
          case MSG_FEEDBACK:
            // 意见反馈
            FeedbackWebViewActivity.goFeedback(activity);
            break;
          // A missing "url" makes getString throw. The exception is caught and logged, and nothing
          // is shared. Missing title, content or picUrl fall back to a default title, "" and null.
          case MSG_SHARE:
            try {
              JSONObject jsonObject = new JSONObject(msg.obj.toString());
              String shareUrl = jsonObject.getString("url");
              ShareUtils.doUmengShare(activity, jsonObject.optString("title", "病历夹诊疗圈"),
                  jsonObject.optString("content", ""), activity.getUrlForAddAppName(shareUrl), jsonObject.optString("picUrl", null), new ShareListener());
            } catch (JSONException jsonException) {
              jsonException.printStackTrace();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            break;
          case XSLWebViewActivity.MSG_GO_BACK:
            activity.handleGoBack();
            break;
          // Only the title bar text is set here; setNavTitle already updated the field.
          case XSLWebViewActivity.MSG_SET_TITLE:
            activity.setTextViewText(R.id.back_title_title, msg.obj.toString());
            break;
          // Shows the image button with the alternate icon, hides the text button and makes taps
          // run the given script.
          case XSLWebViewActivity.SHOW_NAVIGATION_MORE:
            String javascript = msg.obj.toString();
            activity.menu.setVisibility(View.VISIBLE);
            activity.menuText.setVisibility(View.GONE);
            activity.menu.setImageResource(R.drawable.social_menu_more);
            activity.setMenuClickListener(javascript);
            break;
          case XSLWebViewActivity.SHOW_NAVIGATION_TEXT:
            activity.menu.setVisibility(View.GONE);
            activity.menuText.setVisibility(View.VISIBLE);

            // js code {"text": "编辑", callback: "window.callback()"}
            try {
              // The buttons are switched before parsing, so bad JSON leaves the text button
              // showing with its old text and handler.
              String json = msg.obj.toString();
              JSONObject jsonObject = new JSONObject(json);
              String text = jsonObject.getString("text");
              activity.menuText.setText(text);
              String js = jsonObject.getString("callback");
              activity.setMenuTextClickListener(js);
            } catch (JSONException ex) {
              ex.printStackTrace();
            }
            break;
          case XSLWebViewActivity.CLOSE:
            activity.finish();
            break;
          case XSLWebViewActivity.UPGRADE:
            activity.doUpgrade();
            break;
          case XSLWebViewActivity.GO_CREDIT_MARKET:
            activity.goToCreditMarket();
            break;
          case XSLWebViewActivity.JUMP_TO_AUTH:
            try {
              String resp = msg.obj.toString();
              JSONObject jsObject = new JSONObject(resp);
              // "status" is required; a missing key throws and is caught, so nothing happens.
              String status = jsObject.getString("status");
              jsObject.optString("reason");
              // Any status other than VALID opens identity verification; for example
              // {"status":"X"} opens it.
              if (StringUtils.isNotBlank(resp) && !Audit.AuthStatus.VALID.equals(status)) {
                UserSystem.goToIdentityAuthActivity(activity);
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            break;
          case XSLWebViewActivity.COPY_TEXT:
            if (msg.obj != null) {
              String text = msg.obj.toString();
              // Only text starting with "http" is treated as a link; other text is copied
              // unchanged.
              if (activity.isUrlAddress(text)) {
                text = activity.getUrlForAddAppName(text);
              }

              ClipboardManager clipboard = (ClipboardManager) XSLApplicationLike.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

              clipboard.setText(text);
              ToastWrapper.showText("复制成功");
            }

            break;
          case XSLWebViewActivity.GO_SOCIAL:
            // Switches the main screen to tab index 3 at the medical circle URL.
            MainTabActivity.navigateToMainTab(activity, 3, AppUrls.NEW_MEDICAL_CIRCLE);
            break;
          case XSLWebViewActivity.GO_GROUP:
            // A null argument returns from handleMessage without navigating; the same applies to
            // the next two cases.
            if(null == msg.obj) {
              return;
            }
            MainTabActivity.navigateToMainTab(activity, 3, AppUrls.NEW_MEDICAL_CIRCLE_GROUP + msg.obj.toString());
            break;
          case XSLWebViewActivity.GO_DISCUSS:
            if(null == msg.obj) {
              return;
            }
            MainTabActivity.navigateToMainTab(activity, 3, AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + msg.obj.toString());
            break;
          case XSLWebViewActivity.GO_CIRCLE:
            if(null == msg.obj) {
              return;
            }
            MainTabActivity.navigateToMainTab(activity, 3, msg.obj.toString());
            break;
          case XSLWebViewActivity.TO_CHOOSE_PIC:
            List<String> photos = new ArrayList<>();
            // The value was boxed by the bridge method; if obj were null, unboxing would throw
            // here.
            int maxSize = (int)msg.obj;
            photos.clear();
            photos.add(activity.getString(R.string.take_from_album));
            photos.add(activity.getString(R.string.take_picture));
            // showMenu
            DialogUtil.showMenuDialog(activity, R.string.upload_photo, R.array.photo_operations,
                (dialog, itemView, position, text) -> {
                  Intent intent = new Intent();
                  switch (position) {
                    case 0:
                      intent.setClass(activity, ShareImageGridViewActivity.class);
                      // The album picker gets 9 minus the value, as a string, so 3 gives "6".
                      intent.putExtra("maxImage", "" + (9 - maxSize));
                      intent.putExtra("source", "social");
                      activity.startActivityForResult(intent, SELECT_IMAGE_FROM_LOCAL);
                      break;
                    case 1:
                      // The camera needs camera and then storage permission; the capture screen
                      // gets the value itself as "limit". Denying either does nothing.
                      XPermissionUtils.checkAndRequestCameraPermission(activity, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {
                          XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                            @Override
                            public void onGranted() {
                              intent.setClass(activity, ShareContinuousCaptureActivity.class);
                              intent.putExtra("limit", maxSize);
                              activity.startActivityForResult(intent, TAKE_PICTURE);
                            }

                            @Override
                            public void onDenied() {

                            }
                          });
                        }

                        @Override
                        public void onDenied() {

                        }
                      });
                      break;
                  }
                });
          break;
          case XSLWebViewActivity.GO_RECORD_DETAIL:
            // A null or empty record id returns without opening anything.
            if(null == msg.obj) {
              return;
            }else {
              final String recordId = msg.obj.toString();
              if(StringUtil.isEmpty(recordId)){
                return;
              }
              MedicalRecordDetailActivity.go(activity,recordId,false,"杏服小秘书页");
            }
            break;
          case PREVIEW_FULL_IMAGE:
            Intent intent = new Intent(activity, BrowseImageActivity.class);
            try {
              // Parses the JSON, collects every URL and opens the viewer at "index". Bad JSON is
              // logged and no screen opens.
              JSONObject parent = new JSONObject(msg.obj.toString());
              JSONArray array = parent.getJSONArray("urls");
              ArrayList<String> urls = new ArrayList<>();
              for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
              }

              int index = parent.getInt("index");
              intent.putStringArrayListExtra("urls", urls);
              intent.putExtra("index", index);
              activity.startActivity(intent);
            } catch (JSONException ex) {
              ex.printStackTrace();
            }
          default:
            break;
        }
      }
    }
  }

}
