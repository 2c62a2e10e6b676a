/*
 * Shows one follow-up resource in a WebView, with its title, disease, source and introduction, and
 * lets the user send it according to the OperationType in the launching Intent. onCreate reads the
 * resource and operation type from extras, then builds views, fills them and loads the link, and
 * attaches listeners, in that order. View hides the send button. GroupSend runs a background task
 * that posts the link to the patient selection held in MemoryStore, saves the notification locally
 * and opens the history page. Any other type opens the chat screen with the resource and the
 * patient extra. Submit inputs in loaded pages are disabled.
 */
package com.drarorel.dossier.followup.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.customview.HeaderOrFootWebView;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.Link;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.FileChooserChromeClient;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.MemoryStore;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * @description 随访方案内容预览页面
 */

public class FollowupResourcePreviewActivity extends BaseActivity {

    private LinearLayout goBack;
    private TextView resourceTitle;
    private TextView send;
    private HeaderOrFootWebView webContainer;
    private WebView webView;

    private FollowupResource followupResource;
    private OperationType operationType;
    /**
     * Extra keys read back in onCreate; the patient and isSelectAll extras use literal keys
     * instead.
     */
    public static final String RESOURCE = "RESOURCE";
    public static final String OPERATION_TYPE = "OperationType";

    /**
     * @param context          上下文
     * @param followupResource 随访方案
     * @param operationType    方案预览类型
     */
    public static void go(Context context, FollowupResource followupResource, OperationType operationType, FollowupPatient
            followupPatient) {
        // Launches without isSelectAll, so a group send from this path records the selection as
        // all patients, the default read in the task's constructor.
        Intent intent = new Intent(context, FollowupResourcePreviewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra("patient", followupPatient);
        context.startActivity(intent);
    }

    public static void go(Context context, FollowupResource followupResource, OperationType operationType, FollowupPatient
            followupPatient, boolean isSelectAll) {
        Intent intent = new Intent(context, FollowupResourcePreviewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra("patient", followupPatient);
        // Whether every patient was selected; it is stored on the saved group notification.
        intent.putExtra("isSelectAll", isSelectAll);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_resource_preview);
        // initData reads the link from this resource, so every launch must carry the RESOURCE
        // extra.
        followupResource = getIntent().getParcelableExtra(RESOURCE);
        operationType = (OperationType) getIntent().getSerializableExtra(OPERATION_TYPE);
        // initView must run first: initData and initListener use the views it finds, and initData
        // loads the link into the WebView it creates.
        initView();
        initData();
        initListener();
        trackPageView();
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same WebView; returning true tells WebView
            // the client has handled the URL.
            view.loadUrl(url);
            JSHookAop.loadUrl(view,url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 禁用页面中的提交按钮
            String jsStr = "javascript:var elements = document.getElementsByTagName('input');"
                           + " var elementsCount = elements.length;"
                           + " for (var e_index=0;e_index<elementsCount;e_index++) {"
                           + " var e = elements.item(e_index);if (e.type == 'submit') {"
                           + " e.disabled = true; "
                           + "}}";
            // Runs after each page finishes, including pages reached by following links, so submit
            // inputs are disabled on every loaded page; inputs added later by page scripts are not
            // touched.
            webView.loadUrl(jsStr);
            JSHookAop.loadUrl(webView,jsStr);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history, and only with no history left does the default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private FileChooserChromeClient chromeClient;
    private TextView diseaseName;
    private TextView source;
    private TextView introduction;

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        resourceTitle = (TextView) findViewById(R.id.back_title_title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initTitleBar();
        webContainer = (HeaderOrFootWebView) findViewById(R.id.webview_container);
        webView = webContainer.addWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // Offline, the WebView reads only from its cache so previously loaded pages can still
        // show; online it uses normal cache rules. The mode is chosen once here and does not
        // follow later network changes.
        if (NetworkUtils.noNetworkConnection()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows HTTP content inside HTTPS pages; the setting exists only from Lollipop on.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // This plain WebChromeClient is replaced a few lines below by the FileChooserChromeClient,
        // which is the one that stays active.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(client);
        // Holds the activity through a WeakReference and is kept in a field so onActivityResult
        // can hand chooser results back to it.
        chromeClient = new FileChooserChromeClient(new WeakReference<>(this));
        webView.setWebChromeClient(chromeClient);

        send = (TextView) findViewById(R.id.send_followup_resource);

        diseaseName = (TextView) findViewById(R.id.followup_resource_details_disease_name);
        source = (TextView) findViewById(R.id.followup_resource_details_source);
        introduction = (TextView) findViewById(R.id.followup_resource_details_description);
        // Form resources hide the disease, source and introduction rows, leaving the title and the
        // web content.
        if (followupResource != null && followupResource.getContentType() == FollowupResource.TYPE_FORM) {
            diseaseName.setVisibility(View.GONE);
            source.setVisibility(View.GONE);
            introduction.setVisibility(View.GONE);
        }

    }

    private void trackPageView() {
        // Wrapped in try/catch so a missing resource or a failure in analytics does not break page
        // creation; the exception is only printed.
        try {
            HashMap<String, Object> pageMap = new HashMap<>();
            pageMap.put("page", "患教详情页");
            pageMap.put("item_nid", String.valueOf(followupResource.getId()));
            pageMap.put("item_title", followupResource.getResourceName());
            MedChartDataAnalyzer.trackPageView(pageMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView was created by webContainer.addWebView, so teardown goes through the container.
        if (webContainer != null) {
            webContainer.destroy();
        }
    }

    private void initListener() {

        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        send.setOnClickListener(v -> {
            // The send analytics event fires on every tap, before branching, for both single and
            // group sends.
            MedChartDataAnalyzerHelper.trackSendEducation(String.valueOf(followupResource.getId()), followupResource.getResourceName());

            if (operationType == OperationType.GroupSend) {
                // 群发
                new GroupSendPatientEducationLinkTask().execute();

                MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            } else {
                // Any operation type other than GroupSend ends here, including View, though
                // initData hides the button for View.
                FollowupPatient patient = getIntent().getParcelableExtra("patient");
                FollowupChatActivity.go(FollowupResourcePreviewActivity.this,
                                        patient,
                                        followupResource,
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                        FollowupResourcePreviewActivity.class.getSimpleName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private void initData() {
        // Kept for the group-send task, which reads the isSelectAll extra and shows its loading
        // dialog through it.
        act = this;
        if (operationType == OperationType.View) {
            send.setVisibility(View.GONE);
        }

        setValues();
        // The initial load uses the link converted by StringUtils, not the raw stored link.
        String url = StringUtils.convertToUnEditableFormUrl(followupResource.getLink());
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView,url);

    }

    private Activity act;

    private void setValues() {
        // The title is rendered as HTML, as the list does with the name, and is left as laid out
        // when the name is blank.
        if (StringUtils.isNotBlank(followupResource.getResourceName())) {
            resourceTitle.setText(Html.fromHtml(followupResource.getResourceName()));
        }
        diseaseName.setText(StringUtils.getSpannableString(this,
                                                           R.string.followup_resource_disease,
                                                           followupResource.getDiseaseName(),
                                                           0,
                                                           2));
        source.setText(StringUtils.getSpannableString(this,
                                                      R.string.followup_resource_source, followupResource.getSource(),
                                                      0, 2));
        introduction.setText(StringUtils.getSpannableString(this, R.string.followup_resource_description,
                                                            followupResource.getIntroduction(), 0,
                                                            4));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is forwarded to the file-chooser
        // client.
        chromeClient.onChooseResult(requestCode, resultCode, data);
    }

    //群发的方式
    private class GroupSendPatientEducationLinkTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built once in doInBackground and reused by cacheNotification, so the saved notification
         * holds the same link that was sent.
         */
        FollowupGroupNotificationMessage message = new FollowupGroupNotificationMessage();
        FollowupGroupNotificationPatientInfo patientInfo;

        private boolean isSelectAll;
        private List<Integer> patientIdList = Lists.newArrayList();

        GroupSendPatientEducationLinkTask() {
            super();
            // Runs on the thread that creates the task, the click handler, and reads the selection
            // saved under KEY_GROUP_NOTIFICATION; isSelectAll defaults to true when the launch did
            // not pass it.
            this.patientInfo = (FollowupGroupNotificationPatientInfo) MemoryStore.getInstance().getAndClear("KEY_GROUP_NOTIFICATION");
            this.isSelectAll = act.getIntent().getBooleanExtra("isSelectAll", true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The title is set only for non-blank names, and the URL is the raw resource link, not
            // the converted form URL loaded in the preview.
            Link link = new Link();
            if (StringUtils.isNotBlank(followupResource.getResourceName())) {
                link.setTitle(followupResource.getResourceName());
            }
            link.setUrl(followupResource.getLink());
            link.setWechartMsgType(Link.TYPE_PATIENT_EDUCATION);
            message.setLink(link);
            // With no stored selection nothing is sent, and onPostExecute shows the failure toast.
            if (null == patientInfo) {
                return false;
            }
            // Flattens the selection's nested list into patient ids; an empty list still goes to
            // the server, and success then depends on its reply.
            for (FollowupGroupNotificationPatientInfo info : patientInfo.getFollowupGroupNotificationPatientInfoList()) {
                patientIdList.add(info.getPatientId());
            }
            String result = HttpServese.sendGroupNotification(message, patientIdList);

            // Success is decided from the server's JSON reply by BaseJsonResult.
            return BaseJsonResult.isSuccessful(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(FollowupResourcePreviewActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Dismissed before caching; cacheNotification shows the dialog again while the local
            // save runs.
            ProgressDialogWrapper.dismissLoading();
            if (success) {
                ToastWrapper.showText("发送成功");
                // On success, the notification is saved locally, then completion opens the history
                // page and finishes. An error while saving does the same, since the send already
                // succeeded.
                FollowupResourcePreviewActivity.this.addSubscription(cacheNotification().subscribe(s -> {
                                                                                                   },
                                                                                                   e -> {
                                                                                                       ProgressDialogWrapper.dismissLoading();
                                                                                                       FollowupGroupNotificationHistoryActivity.go(FollowupResourcePreviewActivity.this);
                                                                                                       FollowupResourcePreviewActivity.this.finish();
                                                                                                   }, () -> {
                                                                                                       ProgressDialogWrapper.dismissLoading();
                                                                                                       FollowupGroupNotificationHistoryActivity.go(FollowupResourcePreviewActivity.this);
                                                                                                       FollowupResourcePreviewActivity.this.finish();
                                                                                                   }
                                     )

                );
            } else {
                ToastWrapper.showText("发送失败，请重新发送");
            }
        }

        private Observable<String> cacheNotification() {
            // Called on the main thread from onPostExecute, so the dialog shows before
            // subscription; the body below runs on whatever schedulers RxUtils.applySchedulers
            // assigns.
            ProgressDialogWrapper.showLoading(act);
            return Observable.create((Subscriber<? super String> subscriber) -> {
                // patientInfo is non-null here, because only a successful send, which required it,
                // leads to this call.
                FollowupGroupNotification notification = FollowupGroupNotification.createNotification();
                notification.setSelectAll(isSelectAll);
                notification.setContent(message);
                notification.setPatients(patientInfo.getFollowupGroupNotificationPatientInfoList());
                FollowupDao.getInstance().insertGroupNotification(notification);

                // If the subscriber has already unsubscribed, nothing is emitted, neither callback
                // in onPostExecute runs and the page stays open.
                if (!subscriber.isUnsubscribed()) {
                    // The emitted empty string is ignored by the subscriber; only completion or
                    // error drives navigation.
                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
            }).compose(RxUtils.applySchedulers());
        }
    }

    /**
     * @description 随访方案的使用方式，患教文章点击“发送”的时候，是仅仅预览还是选择发送
     */
    public enum OperationType implements Serializable {
        /**
         * View hides the send button, while Send and GroupSend differ only in the click branch in
         * initListener; the enum is Serializable so it can travel as an Intent extra.
         */
        View,
        Send,
        GroupSend
    }
}
