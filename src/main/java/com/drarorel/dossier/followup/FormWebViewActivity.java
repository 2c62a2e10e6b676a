/*
 * Shows a follow-up form page in a WebView and lets a signed-in user save the form, or files the
 * page reports, into a medical record. The static go methods choose the route. A logged-out user
 * gets the generic WebViewActivity. With no network only a toast is shown. Otherwise this activity
 * starts with the title, URL and optional record, form type and hasGetUrl flag as Intent extras,
 * which the private getters read back. onCreate builds the WebView with the "xslwebview"
 * JavaScript bridge and session cookies. loadData then either loads the URL directly or first
 * fetches FormInfo in the background. Saving writes an attachment row, an event link and a
 * timeline entry that share generated UIDs, updates the record version, and opens
 * EditNoteActivity. The templateURL and medicalRecord fields carry state from the load path to the
 * save path.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.FormInfo;
import com.drarorel.dossier.followup.domain.FormJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.FlowLayout;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.webview.FileChooserChromeClient;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.welveza.xslwebview.version.FeatureList;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormWebViewActivity extends BaseActivity {

    /**
     * KEY_TITLE and KEY_URL are set by both go overloads and read by getTitleText and getUrl. The
     * private keys below are only put by the ChatItem overload.
     */
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_URL = "URL";
    private static final String KEY_MEDICAL_RECORD = "MEDICAL_RECORD";
    private static final String KEY_FORM_TYPE = "FORM_TYPE";
    private static final String KEY_HAS_GET_URL = "hasGetUrl";

    private WebView webView;

    private TopBarView topBarView;

    private Context context;

    /**
     * Created in configWebView; onActivityResult forwards every result to it, so it must exist
     * before any chooser result comes back.
     */
    private FileChooserChromeClient chromeClient;

    /**
     * 打开量表页面
     *
     * @param title
     * @param url
     * @param context
     */
    public static void go(String title, String url, Context context) {

        // A logged-out user gets a plain internal WebView without this activity's cookies or
        // JavaScript bridge.
        if (!UserSystemUtil.hasUserLogin()) {
            WebViewOptions options = new WebViewOptions();
            options.setTitle(title);
            options.setURL(url);
            WebViewActivity.openInternal(context, options);
            return;
        }

        // The network check runs only after the login check, so logged-out users still open the
        // page while offline.
        if(NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
            return;
        }

        Intent intent = new Intent(context, FormWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }


    /**
     * The record's uid is read in the logged-in path, so medicalRecord must be non-null there. A
     * missing hasGetUrl extra makes loadData fetch FormInfo; passing false loads the URL directly.
     */
    public static void go(ChatItem item, MedicalRecord medicalRecord, Context context, boolean hasGetUrl) {

        if (!UserSystemUtil.hasUserLogin()) {
            WebViewOptions options = new WebViewOptions();
            options.setTitle(item.getText());
            options.setURL(StringUtils.convertToUnEditableFormUrl(item.getLink()));
            WebViewActivity.openInternal(context, options);
            return;
        }

        if(NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
            return;
        }

        Intent intent = new Intent(context, FormWebViewActivity.class);
        intent.putExtra(KEY_TITLE, item.getText());
        String url = StringUtils.convertToUnEditableFormUrl(item.getLink());

        // Appends the record uid with the right separator. For example, a converted link "/f?id=5"
        // with uid "R1" becomes "/f?id=5&recordUid=R1", while "/f" becomes "/f?recordUid=R1".
        if (url.contains("?")) {
            url = url + "&recordUid=" + medicalRecord.getUid();
        } else {
            url = url + "?recordUid=" + medicalRecord.getUid();
        }
        intent.putExtra(KEY_URL, url);
        // Sent as a Parcelable. initFormSaveView reads it back, and whether it is present decides
        // if the save button shows.
        intent.putExtra(KEY_MEDICAL_RECORD, medicalRecord);
        intent.putExtra(KEY_FORM_TYPE, item.getType());
        intent.putExtra(KEY_HAS_GET_URL, hasGetUrl);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prepare must run first because configWebView uses context to build the user agent.
        // initView must run before loadData, which uses webView.
        super.onCreate(savedInstanceState);
        prepare();
        initView();
        loadData();
    }

    private void prepare() {
        context = this;
    }

    private void initView() {
        setContentView(R.layout.form_web_view);
        initTitleBar();
    }

    private void initTitleBar() {
        final LinearLayout container = (LinearLayout) findViewById(R.id.web_view_container);
        // The WebView is created in code and added to the container, so onDestroy detaches it from
        // that parent before destroying it.
        webView = new WebView(this);
        configWebView();
        container.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topBarView = (TopBarView) findViewById(R.id.topbar);
        topBarView.setTitle(getTitleText());
        // The right button starts hidden here; initFormSaveView later sets the visibility of the
        // right image from the record and the URL.
        topBarView.setRightVisible(false);
        topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                FormWebViewActivity.this.finish();
            }

            @Override
            public void rightClick() {
                // The right button toggles the popup: it dismisses an open one, otherwise it
                // builds and shows a new one below the button's image.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopupWindow(topBarView.getRightImageView());
                    MedChartDataAnalyzer.trackClick("量表详情页", "设置");
                }
            }
        });

        // Runs last because it needs topBarView already assigned.
        initFormSaveView();
    }

    private void configWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        //《自动缩放》
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //支持多窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes this activity to page scripts as "xslwebview". Only exec carries
        // @JavascriptInterface, so it is the one method pages can call.
        webView.addJavascriptInterface(this, "xslwebview");
        String browserUserAgent = webView.getSettings().getUserAgentString();
        // Yields a suffix like "FormClient/<app name>/<app version>", appended after a space to
        // the WebView's default user agent.
        String UserAgent = "FormClient" + "/" + PackageUtil.getAppName(context) + "/" +
                PackageUtil.getAppVersion(context);
        webView.getSettings().setUserAgentString(browserUserAgent + " " + UserAgent);
        // Cookies are set here during initView, before loadData issues any load.
        initCookies();
        chromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this));
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * For each listed host, sets four cookies: user token, user agent, security id and feature
     * list. Each is scoped to Path=/ and that Domain.
     */
    public void initCookies() {

        List<String> domains = Arrays.asList("medchart.example", "shortlink.example", "10.1.101.142");
        // Appended before getFeatures is read, so the featureList cookie value includes
        // "saveFile".
        FeatureList.appendFeature("saveFile");
        XSLCookieManager xslCookieManager = new XSLCookieManager(webView);
        for (String domain : domains) {
            xslCookieManager.setCookie(domain, new String[]{
                    "X-User-Token=" + UserCenterUtil.getUserToken(this) + ";Path=/;Domain=" + domain,
                    "X-User-Agent=" + UserCenterUtil.getUserAgent(this) + "; Path=/; Domain=" + domain,
                    "X-Security-Id=" + UserCenterUtil.getSecurityId(this) + "; Path=/; Domain=" + domain,
                    "featureList=" + FeatureList.getFeatures() + "; Path=/; Domain=" + domain,
            });
        }
    }

    private void initFormSaveView() {

        // This is null when the activity was opened through the title/URL overload of go.
        medicalRecord = (MedicalRecord) getIntent().getParcelableExtra(KEY_MEDICAL_RECORD);

        if (shouldShowSaveBtn()) {
            topBarView.setRightImageViewVisible(true);
            showGuide();
        } else {
            topBarView.setRightImageViewVisible(false);
        }
    }

    /**
     * Returns true when a record is present and the URL is not a getFormValue view, or when the
     * form type is 10 in any case. For example, "x?m=getFormValue&id=1" with a record and the
     * default type 0 gives false.
     */
    private boolean shouldShowSaveBtn() {
        String url = getUrl();
        boolean formForm = url.contains("m=getFormValue") || url.contains("/form/getFormValue?");
        boolean hasRecord = medicalRecord != null;
        return ((!formForm) && hasRecord) || getFormType() == 10;
    }

    private void showGuide() {
        // Returns early unless the helper reports that the key has not yet been handled.
        if (!UserGuidanceHelper.neverByUser("SaveFormToRecord")) {
            return;
        }

        final View guideView = LayoutInflater.from(context).inflate(R.layout.save_form_guide, null);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is added to the window's decor view with MATCH_PARENT, so it covers the
        // whole screen, top bar included, until tapped.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(guideView, params);
        guideView.setOnClickListener(v -> {
            decorView.removeView(guideView);
            // onDestroy also marks this key, so it is recorded whether or not the overlay was
            // tapped.
            UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        MedChartDataAnalyzer.trackPageView("浮层引导页", null, "量表详情页");
    }

    /**
     * Created by showPopupWindow; rightClick checks for null before using it.
     */
    private PopupWindow popupWindow;

    /**
     * 点击保存至病历
     */
    private void saveToMedical(final MedicalRecord medicalRecord) {

        // The dialog is shown on the UI thread before the worker starts; notifyUpdateMedicalFail
        // dismisses it on failure.
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(
                R.string.saving));

        // The database writes and the version update run off the UI thread.
        new Thread(() -> {

            String str = templateURL;

            if (StringUtils.isNotBlank(templateURL)) {
                // For these URLs, the third- and second-from-last path segments become formId and
                // serialNumber on a base URL taken from properties. For example,
                // ".../formWithJinShuJu/F1/S2/x" gives formId=F1 and serialNumber=S2.
                if (templateURL.contains("formWithJinShuJu")) {
                    String[] strArray = templateURL.split("/");
                    str = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "?formId=" + strArray[strArray.length - 3] + "&serialNumber=" + strArray[strArray.length - 2];
                }
                // The type "form" makes insertMedicalRecordAffix take the page title instead of a
                // file name.
                saveMedicalRecord_Affix(str, medicalRecord, "form");
            } else {
                //保存失败通知
                notifyUpdateMedicalFail();
            }

        }).start();

    }

    /**
     * Each URL in files maps to a local path under the record directory's "/file/" folder, named
     * by the URL's file name. Its type comes from the suffix.
     */
    private void saveFileToMedical(final MedicalRecord medicalRecord, JSONArray files) {
        for (int i = 0; i < files.size(); i++) {
            String fileUrl = (String) files.get(i);
            String fileName = FileUtils.getFileName(fileUrl);
            String fileType = parseType(parseSuffix(fileName));
            String file = IOUtils.getExternalDirForRecord().toString() + "/file/" + fileName;
            if (StringUtils.isBlank(fileType)) {
                // An unsupported type shows this alert and returns. Files later in the array are
                // then not processed, while threads already started for earlier files keep
                // running.
                XAlert.create(this).setHinteStyle("不支持该文件类型，请检查量表附件文件上传类型", "目前仅支持doc、docx、xls、xlsx、pdf、jpg、jpeg、png", "确定", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick(String... button) {

                    }
                }).show();
                return;
            } else {
                ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(
                        R.string.saving));

                String fileFinalType = fileType;
                // Each supported file is saved on its own thread. Each save ends in
                // jumpToEditNoteActivity.
                new Thread(() -> {
                    saveMedicalRecord_Affix(file, medicalRecord, fileFinalType);
                }).start();
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "pdf" gives "pdf" but "PDF" gives "". A blank or
     * unknown suffix also gives "", which saveFileToMedical treats as unsupported.
     */
    public String parseType(String suffixName) {
        if (StringUtils.isBlank(suffixName)) {
            return "";
        }

        if (suffixName.equals("doc") || suffixName.equals("docx")) {
            return "word";
        } else if (suffixName.equals("xls") || suffixName.equals("xlsx")) {
            return "excel";
        } else if (suffixName.equals("pdf")) {
            return "pdf";
        } else if (suffixName.equals("png") || suffixName.equals("jpg") || suffixName.equals("jpeg")) {
            return "image";
        }
        return "";
    }


    /**
     * Splits on literal dots and returns the last piece. "a.b.pdf" gives "pdf", and "report" with
     * no dot returns "report" itself. A null url throws inside the try, so null is returned.
     */
    public static String parseSuffix(String url) {
        String suffix = null;
        try {
            String[] names = url.split("\\.");
            suffix = names[names.length - 1];
            return suffix;
        } catch (Exception e) {

        }
        return suffix;
    }

    private void notifyUpdateMedicalFail() {
        // Called from worker threads, so the dialog and toast work is posted to the UI thread.
        this.runOnUiThread(() -> {
            ProgressDialogWrapper.dismissLoading();
            ToastWrapper.showText(R.string.common_save_fail);
        });
    }

    /**
     * Runs on a worker thread in both callers. It generates one event UID and one attachment UID,
     * then writes the attachment, the event-to-attachment link and the timeline entry in that
     * order. All three rows share the record UID.
     */
    public void saveMedicalRecord_Affix(String str, MedicalRecord medicalRecord, String type) {
        String recordUid = medicalRecord.getUid();
        String eventUid = SystemUtils.generateUUID();
        String attachUid = SystemUtils.generateUUID();
        insertMedicalRecordAffix(str, recordUid, attachUid, type);
        insertEventAttachR(recordUid, eventUid, attachUid);
        insertChartTimeline(eventUid, recordUid);
        //更新病历版本号
        DetailDataSource detailDataSource = new DetailDataSource();
        // subscribe() starts the version update and does not wait for its result before the editor
        // opens.
        detailDataSource.updateVersionByStatus(recordUid).subscribe();
        //跳转到编辑页
        jumpToEditNoteActivity(eventUid);
    }

    private void insertMedicalRecordAffix(String str, String medicalRecordUid, String attachUid, String formtype) {
        MedicalRecord_Affix medicalRecord_affix = new MedicalRecord_Affix();
        medicalRecord_affix.setTimetag(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setAttachtype(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setAttachtag(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setFiledescription(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setFilesize(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setFilepath(str);
        medicalRecord_affix.setFiletype(formtype);

        // A form takes the Intent title. A file takes the last path segment, so
        // ".../file/scan.pdf" becomes "scan.pdf".
        if (formtype.equals("form")) {
            medicalRecord_affix.setFiletitle(getTitleText());
        } else {
            String[] sourceStrArray = str.split("/");
            medicalRecord_affix.setFiletitle(sourceStrArray[sourceStrArray.length - 1]);
        }

        medicalRecord_affix.setTimelength(StringUtils.EMPTY_STRING);
        medicalRecord_affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setStatus("1");
        medicalRecord_affix.setMedicalrecorduid(medicalRecordUid);
        medicalRecord_affix.setUid(attachUid);
        medicalRecord_affix.setUserid(UserSystemUtil.getCurrentUserId());

        // These status strings are stored exactly as given.
        medicalRecord_affix.setAttachmentuploadstatus("1");
        medicalRecord_affix.setUploadstatus("0");
        medicalRecord_affix.setEditstatus("12");

        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecord_affix);
    }

    private void insertEventAttachR(String recordUid, String eventUid, String attachUid) {
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(recordUid);
        eventAttachR.setEventuid(eventUid);
        eventAttachR.setAttachuid(attachUid);
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

    private void insertChartTimeline(String eventUid, String recordUid) {
        // Skips the insert when a timeline row with this event UID already exists.
        ChartTimeline chartTimelineSearch = ChartTimelineDao.getInstance().findId(eventUid);
        if (chartTimelineSearch != null) {
            return;
        }
        ChartTimeline chartTimeline;
        chartTimeline = new ChartTimeline();
        chartTimeline.setUid(eventUid);
        chartTimeline.setMedicalrecorduid(recordUid);
        chartTimeline.setItemcontent(StringUtils.EMPTY_STRING);
        chartTimeline.setItemtag(StringUtils.EMPTY_STRING);
        // getNoteType runs before this row is inserted, so the new entry does not count toward its
        // own type.
        chartTimeline.setItemtype(getNoteType());
        chartTimeline.setItemnumorder("0");
        chartTimeline.setChanged();

        ChartTimelineDao.getInstance().insertChartTimeline(chartTimeline);
    }

    private void loadData() {
        // When hasGetUrl is true the form is fetched first. Otherwise the URL is loaded directly
        // and templateURL is set here for saveToMedical.
        if (hasGetUrl()) {
            new GetFormInfoTask().execute();
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads clicked links in this same WebView and returns true to keep them
                    // inside it. Each loadUrl is mirrored with JSHookAop.loadUrl so the analytics
                    // bridge sees the same URL.
                    view.loadUrl(url);
                    JSHookAop.loadUrl(view, url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    ProgressDialogWrapper.dismissLoading();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);

            // templateURL becomes the converted URL that is actually loaded, and saveToMedical
            // later stores that value.
            templateURL = getUrl();
            templateURL = StringUtils.convertToUnEditableFormUrl(templateURL);

            webView.loadUrl(templateURL);
            JSHookAop.loadUrl(webView, templateURL);
        }
    }


    /**
     * Fetches form info for the Intent URL in the background. An invalid response yields an empty
     * FormInfo rather than null, so onPostExecute can still read its getters.
     */
    private class GetFormInfoTask extends AsyncTask<Void, Void, FormInfo> {

        @Override
        protected FormInfo doInBackground(Void... params) {
            String url = getUrl();
            String result = HttpServese.getFollowupForm(url);
            if (BaseJsonResult.isValid(result)) {
                FormJsonResult formJsonResult = FormJsonResult.parse(result);
                return formJsonResult.getObj();
            }
            return new FormInfo();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(FormWebViewActivity.this);
        }

        @Override
        protected void onPostExecute(FormInfo formInfo) {
            super.onPostExecute(formInfo);
            // This replaces templateURL with the server's template, which saveToMedical later
            // uses.
            templateURL = formInfo.getTemplateURL();
            final String viewJson = formInfo.getViewJson();
            final String data = formInfo.getData();

            // A blank template dismisses the loading dialog and shows a network error toast.
            if (StringUtils.isBlank(templateURL)) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText(getString(R.string.net_error));
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // data and viewJson are inserted raw as script arguments, so they must be
                    // valid JavaScript literals. For example, data {"a":1} and viewJson [] produce
                    // "javascript:autoFunction({"a":1},[])".
                    webView.loadUrl("javascript:autoFunction(" + data + "," + viewJson + ")");
                    JSHookAop.loadUrl(webView, "javascript:autoFunction(" + data + "," + viewJson + ")");
                    ProgressDialogWrapper.dismissLoading();
                }

                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }
            });

            webView.getSettings().setJavaScriptEnabled(true);

            String loadURL = StringUtils.convertToUnEditableFormUrl(templateURL);

            webView.loadUrl(loadURL);
            JSHookAop.loadUrl(webView, loadURL);

        }
    }

    /**
     * Set by loadData or GetFormInfoTask and read by saveToMedical on a worker thread. While it is
     * still blank, a save reports failure.
     */
    private String templateURL;

    /**
     * Called on the save worker thread. It passes the record uid from the field along with the new
     * event uid.
     */
    private void jumpToEditNoteActivity(String eventUid) {
        Intent intent = new Intent();
        intent.setClass(this, EditNoteActivity.class);
        intent.putExtra("uid", medicalRecord.getUid());
        intent.putExtra("event_uid", eventUid);
        intent.putExtra("isFollowupSaveContent", true);
        TransitionUtility.LeftPushInTrans(this);
        startActivity(intent);
    }

    private int getFormType() {
        // Defaults to 0, which shouldShowSaveBtn treats like any type other than 10.
        return getIntent().getIntExtra(KEY_FORM_TYPE, 0);
    }

    private boolean hasGetUrl() {
        // Defaults to true, so the title/URL overload of go always goes through GetFormInfoTask.
        return getIntent().getBooleanExtra(KEY_HAS_GET_URL, true);
    }

    private String getTitleText() {
        return getIntent().getStringExtra(KEY_TITLE);
    }

    private String getUrl() {
        return getIntent().getStringExtra(KEY_URL);
    }

    /**
     * Assigned in initFormSaveView from the Intent. The save path, getNoteType and
     * jumpToEditNoteActivity read it.
     */
    private MedicalRecord medicalRecord;

    /**
     * Builds a model for each grouped timeline row of the record only to test emptiness. No rows
     * give first_diagnosis and any row gives repeat_diagnosis.
     */
    private String getNoteType() {
        ArrayList<ChartTimeline> list = ChartTimelineDao.getInstance().findAllGroupAttachType(medicalRecord.getUid(), false);
        ArrayList<PatientNoteModel> patientNoteModels = new ArrayList<>();
        for (ChartTimeline chartTimeline : list) {
            patientNoteModels.add(PatientNoteModel.init(chartTimeline, medicalRecord));
        }
        if (patientNoteModels.isEmpty()) {
            return getString(R.string.first_diagnosis);
        } else {
            return getString(R.string.repeat_diagnosis);
        }
    }


    @Override
    protected void onDestroy() {
        // Marks the guide key on every close of this screen.
        UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
        if (null != webView) {
            // 先停用JS并从父布局移除WebView，再销毁WebView
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) webView.getParent();

            if (null != parent) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Creates a fresh popup on each call and overwrites the field, so rightClick's dismiss acts on
     * the latest one.
     */
    private void showPopupWindow(View view) {
        View savePopupView = LayoutInflater.from(context).inflate(R.layout.followup_form_save_popup_window, null);
        TextView button = (TextView) savePopupView.findViewById(R.id.save_to_medical_record);
        popupWindow = new PopupWindow(savePopupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view, 0, 0);
        button.setOnClickListener(v -> {
            saveToMedical(medicalRecord);
            MedChartDataAnalyzer.trackClick("量表详情页", "保存到病历");
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Page scripts call this through "xslwebview", so it runs off the UI thread. That is why each
     * UI action is posted with runOnUiThread. param is parsed as JSON before any branch is taken,
     * and its "data" array is used only by saveFile.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void exec(String pluginName, String cmd, final String param, final String callbackId) {
        String url = null;
        JSONObject json = JSONObject.parseObject(param);
        JSONArray files = json.getJSONArray("data");
        if (pluginName.equals("XSLRecordPlugin") && cmd.equals("saveForm")) {
            // saveForm makes the top-bar button visible, so the user can open the save popup from
            // it.
            this.runOnUiThread(() -> topBarView.setRightImageViewVisible(true));
            final View savePopupView = LayoutInflater.from(context).inflate(R.layout.followup_form_save_popup_window, null);
            TextView button = (TextView) savePopupView.findViewById(R.id.save_to_medical_record);
            button.setOnClickListener(v -> {
                saveToMedical(medicalRecord);
                MedChartDataAnalyzer.trackClick("量表详情页", "保存到病历");
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else if (pluginName.equals("XSLRecordPlugin") && cmd.equals("saveFile")) {
            // Posted to the UI thread because saveFileToMedical shows dialogs and alerts.
            this.runOnUiThread(() -> saveFileToMedical(medicalRecord, files));
            MedChartDataAnalyzer.trackClick("量表详情页", "保存附件到病历");
        } else if (pluginName.equals("XSLNavigationPlugin") && cmd.equals("openBrowser")) {
            JsonParser parser = new JsonParser();
            parser.parse(param).getAsJsonObject();

            if (json.get("url") != null) {
                url = (String) json.get("url");
            }
            if (StringUtils.isBlank(url)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            // Only http and https links go to an external viewer; for example, "mailto:x" returns
            // without starting anything.
            if (!"http".equalsIgnoreCase(content_url.getScheme()) && !"https".equalsIgnoreCase(content_url.getScheme())) {
                return;
            }
            intent.setData(content_url);
            try {
                // When no app can handle the link, the exception is ignored and nothing opens.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有可处理该链接的浏览器
            }
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any other plugin or command gets a success reply. For example, callbackId
                    // "cb7" produces "javascript:window.callbackFromNative('cb7',true,'')".
                    webView.loadUrl("javascript:window.callbackFromNative('" + callbackId + "',true,'')");
                    JSHookAop.loadUrl(webView, "javascript:window.callbackFromNative('" + callbackId + "',true,'')");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to the chrome client so a pending file chooser request gets its
        // chosen file or cancellation.
        chromeClient.onChooseResult(requestCode, resultCode, intent);
    }

}
