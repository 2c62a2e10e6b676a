/*
 * Shows a web form in a WebView built at runtime, gives it the user's login cookies on a fixed
 * list of hosts, and watches the page's navigations to learn when a form has been saved. When a
 * navigated URL carries serial_number or a successful responseStatus, the activity inserts or
 * updates a form attachment tied to the record uid and event uid. It also inserts or refreshes the
 * event's timeline entry, then hands both ids back through setFormResult, which finishes the
 * screen. In edit and view-and-edit modes a count of non-edit navigations decides when rows are
 * marked changed and the screen closes. Page script can call exec through the "xslwebview" bridge
 * to open http or https links externally or to get a callback.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.FileChooserChromeClient;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.welveza.xslwebview.version.FeatureList;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FormWebViewActivity extends BaseActivity {
    private TextView backWebView;
    private ImageView menuTextView;
    private WebView webView;
    private LinearLayout webViewContainer;
    private LinearLayout back;
    /**
     * Counts intercepted navigations whose URL lacks "edit". It is compared with 1 in EDIT_TYPE
     * and with 2 in VIEW_AND_EDIT_TYPE to decide when to close.
     */
    private int loadTimes;
    private String uid;//病例uid
    /**
     * Event id; it is also the uid of the timeline row and the event side of the EventAttachR
     * link.
     */
    private String event_uid;
    /**
     * Blank means a saved form creates a new attachment; otherwise the attachment with this uid is
     * updated.
     */
    String affixUid;

    public static final int EDIT_TYPE = 1;//编辑模式
    public static final int VIEW_TYPE = 0;//查看模式（只能查看不能编辑）
    public static final int VIEW_AND_EDIT_TYPE = 2;//查看和编辑模式

    /**
     * Defaults to -1 when the extra is absent, so neither mode branch in shouldOverrideUrlLoading
     * fires.
     */
    private int viewType;

    public static final String EXTRA_KEY_MEDICAL_RECORD_ID = "uid";
    public static final String EXTRA_KEY_EVENT_ID = "event_uid";

    public static final String EXTRA_KEY_ATTACHMENT_ID = "affixUid";
    public static final String EXTRA_KEY_VIEW_TYPE = "VIEW_TYPE";
    private FileChooserChromeClient fileChooserChromeClient;
    /**
     * Set by setFormResult. Afterwards every navigation that passes the "edit" check returns
     * before any form handling, so a save is not recorded twice while the activity finishes.
     */
    private boolean stopReload;

    /**
     * Copies the options into the extras that getUrl, getTitleText and the SHOW_ flags read back;
     * a blank title falls back to the app name. The bundle is merged last, so any key it shares
     * with these extras replaces them.
     */
    public static void openFormInternal(Context context, WebViewOptions options, Bundle bundle) {
        Intent intent = new Intent(context, FormWebViewActivity.class);
        String title = options.getTitle();
        if (StringUtils.isBlank(title)) {
            title = context.getString(R.string.app_name);
        }
        intent.putExtra("URL", options.getURL());
        intent.putExtra("TITLE", title);
        intent.putExtra("SHOW_SHARE", options.getShouldShowSocialShare());
        intent.putExtra("SHOW_MENU", options.getShouldShowMenu());
        intent.putExtra("SHOW_NAVIGATION", options.getShouldShowNavigation());
        intent.putExtras(bundle);
        // Needed when the context is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        initView();
        setViewData();
        // initView must run first because it creates webView and the title-bar views used here.
        // showNavigation runs after initHandler, so its back listener replaces the plain finish
        // listener.
        initHandler();
        if (shouldShowNavigation()) {
            showNavigation();

        }
    }

    private void setViewData() {
        // Loading starts before uid and the other ids are read. WebViewClient callbacks arrive on
        // the main thread after onCreate returns, so the fields are set by then.
        webView.loadUrl(getUrl());
        JSHookAop.loadUrl(webView,getUrl());
        setTextViewText(R.id.back_title_title, getTitleText());


        uid = getIntent().getStringExtra(EXTRA_KEY_MEDICAL_RECORD_ID);
        // A blank uid is replaced with a fresh UUID so a new form still has a record id to link
        // to.
        if (StringUtils.isBlank(uid)) {
            uid = SystemUtils.generateUUID();
        }
        event_uid = getIntent().getStringExtra(EXTRA_KEY_EVENT_ID);
        affixUid = getIntent().getStringExtra(EXTRA_KEY_ATTACHMENT_ID);


        viewType = getIntent().getIntExtra(EXTRA_KEY_VIEW_TYPE, -1);

    }


    /**
     * Back first steps through the WebView's history and only finishes when there is none.
     */
    protected void showNavigation() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        backWebView = (TextView) findViewById(R.id.back_title_left_text);
        menuTextView = (ImageView) findViewById(R.id.back_title_right_img);
        menuTextView.setImageResource(R.drawable.icon_case_delete);
        menuTextView.setPadding(0, 0, 30, 0);
        // The delete icon is visible only when SHOW_MENU is true; otherwise it is gone and takes
        // no space.
        menuTextView.setVisibility(getIntent().getBooleanExtra("SHOW_MENU", false) ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        initTitleBar();
        webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
        webView = new WebView(this);
        // Page script can reach only methods of this activity marked @JavascriptInterface, which
        // here is exec.
        webView.addJavascriptInterface(this, "xslwebview");
        String userAgent = webView.getSettings().getUserAgentString();
        // Adds a suffix to the default user agent, for example "DossierApp/<app name>/<version>".
        String xslAgent = "DossierApp/" + PackageUtil.getAppName(this) + "/" + PackageUtil.getAppVersion(this);
        webView.getSettings().setUserAgentString(userAgent + " " + xslAgent);
        // Cookies are set here, before setViewData issues the first loadUrl, so the first request
        // already carries them.
        initCookies();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, params);
        configWebView();
    }

    /**
     * 处理cookie
     */
    public void initCookies() {
        // Hosts that receive the session cookies; pages on other hosts get none of them.
        List<String> list = Arrays.asList("forms.example", "formcdn.example","10.1.101.142");
        // Must run before the loop so that "saveFile" appears in the featureList cookie value.
        FeatureList.appendFeature("saveFile");
        XSLCookieManager cookieManager = new XSLCookieManager(webView);
        for (String domain : list) {
            // Each host gets four cookies, all with Path=/ and scoped to that host: user token,
            // user agent, security id and the feature list.
            cookieManager.setCookie(domain, new String[]{"X-User-Token=" + UserCenterUtil.getUserToken(this) + ";" + "Path=/;" + "Domain=" + domain,
                    "X-User-Agent=" + UserCenterUtil.getUserAgent(this) + "; " + "Path=/;" + " Domain=" + domain,
                    "X-Security-Id=" + UserCenterUtil.getSecurityId(this) + "; " + "Path=/;" + " Domain=" + domain,
                    "featureList=" + FeatureList.getFeatures() + "; " + "Path=/;" + " Domain=" + domain});
        }

    }

    /**
     * Back simply finishes. The delete icon asks for confirmation, removes the attachment found by
     * affixUid, posts message 61 for detail screens and closes.
     */
    private void initHandler(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        menuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showCommonDialog(FormWebViewActivity.this, getString(R.string.delete_form), getString(R.string.delete_form_dialog_content),
                        new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                DBOperationUtil.deleteAffix(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid), true);
                               // Posted after the delete so subscribers that refresh on it see the
                               // attachment already gone.
                               EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
                                finish();

                            }

                            @Override
                            public void onCancelButtonClick() {


                            }
                        });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


    }

    /**
     * Called from onPageFinished once the WebView has history. It relabels the back control and
     * makes it finish at once instead of stepping back.
     */
    protected void showCloseBtn() {
        backWebView.setText("关闭");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    protected String getTitleText() {
        return getIntent().getStringExtra("TITLE");
    }

    protected String getUrl() {
        return getIntent().getStringExtra("URL");
    }

    private boolean shouldShowSocialShare() {
        return getIntent().getBooleanExtra("SHOW_SHARE", false);
    }

    private boolean shouldShowNavigation() {
        return getIntent().getBooleanExtra("SHOW_NAVIGATION", false);
    }

    private void configWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAppCachePath(XSLApplicationLike.getInstance().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The cache mode is chosen once, when the WebView is configured. Offline it serves only
        // cached resources; online it uses the normal cache rules.
        if (NetworkUtils.noNetworkConnection()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Edit URLs are let through without being counted or checked for a saved form.
                if (url.contains("edit")) {
                    return false;
                } else {
                    loadTimes++;
                }

                // Once a result has been set, later navigations are left to the WebView without
                // further handling.
                if (stopReload) {
                    return false;
                }
                // The saved form's URL is built from the configured base, the "formIdentity" extra
                // and the serial number. For example, base B, form id F and serial 7 give
                // "B/form?formId=F&serialNumber=7".
                if (url.contains("serial_number")) {
                    Uri uri = Uri.parse(url);
                    String serialNumber = uri.getQueryParameter("serial_number");
                    Intent intent = getIntent();
                    String formId = intent.getStringExtra("formIdentity");
                    String formURL = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form?formId=" + formId + "&serialNumber=" + serialNumber;

                    if (StringUtils.isBlank(affixUid)) {
                        MedicalRecord_Affix affix = getMedicalRecord_Affix(getTitleText(), formURL, formId);
                        insertForm(affix);

                    } else {
                        // An existing attachment keeps its row. Only its path, update time and
                        // upload status "0" change.
                        MedicalRecord_Affix affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
                        affix.setFilepath(formURL);
                        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
                        affix.setUploadstatus("0");
                        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(affix, affixUid);
                    }


                    // The timeline row is keyed by event_uid. It is created when missing and
                    // otherwise marked changed without touching its item date.
                    ChartTimeline timeline = ChartTimelineDao.getInstance().noUserFindChartTimeLine(event_uid);

                    if (timeline == null) {
                        ChartTimelineDao.getInstance().insertChartTimeline(getChart_Timeline());
                    } else {
                        timeline.setChangedWithoutItemDate();
                        ChartTimelineDao.getInstance().updateChartTimeline(timeline, event_uid);
                    }
                    // setFormResult returns both ids and finishes; returning false still lets the
                    // WebView load the URL itself.
                    setFormResult();
                    return false;
                }
                // The query is parsed by hand, and only responseStatus, title, formURL and formID
                // are read.
                if (url.contains("responseStatus")) {
                    try {
                        String decode = url;
                        // Takes everything after the first "?". Without one, indexOf gives -1, so
                        // the whole URL is parsed from index 0.
                        String list = decode.substring(decode.indexOf("?") + 1, decode.length());
                        HashMap<String, String> map = new HashMap<>();

                        String[] split = list.split("&");
                        for (int i = 0; i < split.length; i++) {


                            // A limit of 2 keeps any "=" inside the value, so "t=x=y" gives key t
                            // and value "x=y". A pair with no "=" maps to an empty string.
                            String[] pair = split[i].split("=", 2);
                            map.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");

                        }
                        String responseStatus = map.get("responseStatus");
                        String title = map.get("title");
                        String formURL = map.get("formURL");
                        String formID = map.get("formID");
                        // Only "success" writes data. Any other status skips the writes but still
                        // reaches setFormResult and closes the screen.
                        if ("success".equals(responseStatus)) {
                            if (StringUtils.isBlank(affixUid)) {
                                MedicalRecord_Affix affix = getMedicalRecord_Affix(title, formURL, formID);

                                insertForm(affix);


                            } else {
                                MedicalRecord_Affix affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
                                affix.setFilepath(formURL);
                                affix.setChanged();
                                MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(affix, affixUid);
                            }

                            ChartTimeline timeline = ChartTimelineDao.getInstance().noUserFindChartTimeLine(event_uid);
                            if (timeline == null) {
                                ChartTimelineDao.getInstance().insertChartTimeline(getChart_Timeline());
                            } else {
                                timeline.setChangedWithoutItemDate();
                                ChartTimelineDao.getInstance().updateChartTimeline(timeline, event_uid);
                            }
                            // The record itself is also marked changed, and message 63 tells
                            // listeners the form data was updated.
                            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
                            medicalRecord.setChanged();
                            MedicalRecordDao.getInstance().update(medicalRecord, uid);

                            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(63));


                        }
                        setFormResult();
                        return false;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }

                // In edit mode the first counted navigation marks the record, timeline and
                // attachment changed, then closes.
                if (viewType == EDIT_TYPE) {
                    if (loadTimes == 1) {
                        updateMedicalRecord();
                        finish();
                    }
                }

                // In view-and-edit mode the close waits for the second counted navigation, and the
                // attachment is marked changed once more after updateMedicalRecord.
                if (viewType == VIEW_AND_EDIT_TYPE) {
                    if (loadTimes == 2) {
                        updateMedicalRecord();
                        MedicalRecord_Affix affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
                        affix.setChanged();
                        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(affix, affixUid);
                        finish();

                    }
                }



                // False means the WebView loads every URL itself; this client only observes
                // navigations.
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                // When there is history, the back control switches to a close button.
                if (webView.canGoBack()) {
                    showCloseBtn();
                }

            }


        });
        // The chooser holds the activity only weakly, so it does not keep a finished activity
        // alive. onActivityResult passes picked files back to it.
        fileChooserChromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this));
        webView.setWebChromeClient(fileChooserChromeClient);

    }

    /**
     * Marks the record, its timeline entry and the attachment changed, and sets upload status "0"
     * and edit status "12" on the attachment. Each lookup is used without a null check, so all
     * three rows must already exist for uid, event_uid and affixUid.
     */
    private void updateMedicalRecord() {

        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        medicalRecord.setChanged();
        MedicalRecordDao.getInstance().update(medicalRecord, uid);
        ChartTimeline timeline = ChartTimelineDao.getInstance().noUserFindChartTimeLine(event_uid);
        timeline.setChangedWithoutItemDate();
        ChartTimelineDao.getInstance().updateChartTimeline(timeline, event_uid);
        MedicalRecord_Affix affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setUploadstatus("0");
        affix.setEditstatus("12");

        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(affix, affixUid);
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(63));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands the picker's result to the chrome client so the page's pending file-upload request
        // gets its answer.
        fileChooserChromeClient.onChooseResult(requestCode, resultCode, intent);

    }

    /**
     * Builds an unsaved form attachment. The form id goes into the description, the URL into the
     * path, and both timestamps share the current time.
     */
    private MedicalRecord_Affix getMedicalRecord_Affix(String title, String formURL, String formID) {

        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setTimetag("");
        affix.setAttachtype("");
        affix.setAttachtag("");
        affix.setFiletype("form");
        affix.setFiletitle(title);
        affix.setFiledescription(formID);
        affix.setFilepath(formURL);
        affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setStatus("1");
        affix.setMedicalrecorduid(uid);
        // This local uid shadows the field, which is why the user id lookup below uses this.uid.
        String uid = SystemUtils.generateUUID();
        affix.setUid(uid);
        affix.setUserid(MedicalRecordDao.getInstance().findUserId(this.uid));
        affix.setAttachmentuploadstatus("1");
        affix.setUploadstatus("0");
        affix.setEditstatus("12");
        return affix;
    }

    /**
     * Inserts the attachment, then a link row joining the record, the event and the attachment's
     * new uid. The attachment must be built first because the link needs its uid.
     */
    private void insertForm(MedicalRecord_Affix affix) {
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(uid);
        eventAttachR.setEventuid(event_uid);
        eventAttachR.setAttachuid(affix.getUid());
        eventAttachR.setChanged();

        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

    /**
     * The timeline uid is set to event_uid so that later noUserFindChartTimeLine(event_uid) calls
     * find this row.
     */
    public ChartTimeline getChart_Timeline() {


        ChartTimeline timeline = new ChartTimeline();
        timeline.setUid(event_uid);
        timeline.setMedicalrecorduid(uid);
        timeline.setItemcontent("");
        timeline.setItemtag("");
        timeline.setItemtype("");
        timeline.setChanged();

        return timeline;
    }

    /**
     * stopReload is set before finish so navigations still in flight are not treated as a new
     * save.
     */
    public void setFormResult() {
        stopReload = true;
        Intent formIntent = new Intent();
        formIntent.putExtra(EXTRA_KEY_MEDICAL_RECORD_ID, uid);
        formIntent.putExtra(EXTRA_KEY_EVENT_ID, event_uid);
        setResult(RESULT_OK, formIntent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView through the shared helper once the activity is gone.
        XSLWebViewActivity.destroyWebView(webView);
    }

// js通信接口
@JavascriptInterface
public void exec(final String className, final String action, String jsonStr, final String callbackId) {


    // The page passes its arguments as a JSON string, which is parsed with fastjson.
    final JSONObject jsonObject = JSONObject.parseObject(jsonStr);
    jsonObject.getJSONArray("data");
    // Only openBrowser is handled here. Any other className or action just gets a callback
    // reporting true.
    if (className.equals("XSLNavigationPlugin") && action.equals("openBrowser")) {
        new JsonParser().parse(jsonStr).getAsJsonObject();
        // The link comes from the top-level "url" field; a missing or blank value ends the call
        // silently.
        String url = jsonObject.get("url") == null ? null : (String) jsonObject.get("url");

        if(StringUtils.isBlank(url)){
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        // Only http and https links are handed to another app; other schemes are ignored.
        if (!"http".equalsIgnoreCase(content_url.getScheme()) && !"https".equalsIgnoreCase(content_url.getScheme())) {
            return;
        }
        intent.setData(content_url);
        // When no app can open the link, the exception is caught and nothing happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有可处理该链接的浏览器
        }


    } else {
        // Bridge calls arrive on a background thread, while the WebView may only be used on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The callback id is JSON-encoded into a quoted script string, so id abc becomes
                // window.callbackFromNative("abc",true,'').
                String url = "javascript:window.callbackFromNative(" + JSONObject.toJSONString(callbackId) + ",true,'')";
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView,url);

            }
        });
    }

}
}
