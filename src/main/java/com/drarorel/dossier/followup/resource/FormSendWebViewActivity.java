/*
 * Shows one follow-up resource's link in an embedded web engine and lets the doctor send it into a
 * patient's chat. start packs the resource, source names and patient into the intent. onCreate
 * reads the resource back before initView, which loads its link, so the resource extra has to be
 * present. The chrome client sends page file-picker requests to a system chooser and keeps the
 * pending callback in one of two fields until onActivityResult delivers the picked Uris and clears
 * it. The send button rewrites the link into an edit form for the patient and opens the chat
 * screen.
 */
package com.drarorel.dossier.followup.resource;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;

import java.util.ArrayList;
import java.util.List;

public class FormSendWebViewActivity extends FragmentActivity {

    private LinearLayout webContainer;
    private TextView sendView;
    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Replaced in initView by the resource link without the appended isFetchFormData flag, and the
     * send button later rewrites that stored value.
     */
    private String url = "https://qa-websdk.example";
    /**
     * Only assigned here in this class, so onBackPressed takes the "close" branch and finishes.
     */
    private String backType = "close";
    public final static String SOURCE_PAGER_CHAT_ACTIVITY = "FollowupChat";
    public final static String RESOURCE = "RESOURCE";
    public final static String DOCTOR_ADVICE_SOURCE = "source_pager";

    /**
     * Pending callback for the older single-Uri openFileChooser path. It is set before the chooser
     * opens and cleared once a result is delivered.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Pending callback for onShowFileChooser's Uri array. Like uploadMessage, it is set before the
     * chooser opens and nulled after delivery.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code sent with the chooser and matched again in onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private FollowupResource followupResource;

    /**
     * The patient is read back only when send is clicked. "source_page" records the caller's
     * simple class name.
     */
    public static void start(Activity activity, FollowupResource followupResource, String sourceActivity, FollowupPatient patient) {
        Intent intent = new Intent(activity, FormSendWebViewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(DOCTOR_ADVICE_SOURCE, sourceActivity);
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        intent.putExtra("patient", patient);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_send_webview);
        // Must run before initView, which dereferences the resource to get its link.
        followupResource = getIntent().getParcelableExtra(RESOURCE);
        initView();
        initListener();
    }

    private void initView() {
        webContainer = findViewById(R.id.web_view_container);
        sendView = findViewById(R.id.send_followup_resource);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        xslWebViewEngine.getWebView().setWebChromeClient(new XSLWebChromeClient(new DefaultWebViewClient()) {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                uploadMessage = uploadFile;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this activity will answer filePathCallback
                // itself, which happens later in onActivityResultAboveL.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        List<XSLWebViewPlugin> defaultPlugins = new ArrayList<>();
        // Single-page screen: opening and closing extra web views are no-ops, and only the left
        // button is customised.
        defaultPlugins.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void openNewWebView(String title, String link) {
                //单页面不需要次逻辑
            }

            @Override
            public void closeCurrentWebView() {
                //单页面不需要次逻辑
            }

            @Override
            public void setLeftButton(String title, String back) {
                super.setLeftButton(title, back);
                // After the plugin sets up the left button, its click handler is replaced so that
                // tapping back closes this activity.
                LinearLayout nav_back_img = coreWebView.findViewById(R.id.back_title_back);
                //注意这里的setOnClickListener不是jsbridge里面的setOnClickListener
                nav_back_img.setOnClickListener(view -> {
                    FormSendWebViewActivity.this.finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });

            }
        });
        xslWebViewEngine.enablePlugins(defaultPlugins);

        url = followupResource.getLink();
        xslWebViewEngine.loadUrl(url + (url.contains("?") ? "&isFetchFormData=false" : "?isFetchFormData=false"));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the container at full width and height.
        webContainer.addView(xslWebViewEngine.getXSLWebView(), layoutParams);
    }

    private void initListener() {

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = String.valueOf(followupResource.getId());
                MedChartDataAnalyzerHelper.trackSendEducation(id, followupResource.getResourceName());
                // Requires the "patient" extra passed to start, because its id is appended below.
                FollowupPatient patient = getIntent().getParcelableExtra("patient");
                // Every "view" in the link becomes "edit?", or "edit" when the link already has a
                // query, so the next line joins with "&". For example, ".../form/view" with
                // patient id 42 gives ".../form/edit?&editorId=42".
                String link = url.contains("?") ? url.replace("view", "edit") : url.replace("view", "edit?");
                link = (link.contains("?") ? link + "&" : link + "?") + "editorId=" + patient.getId();
                // Mutates the shared resource before handing it to the chat. The url field stays
                // unchanged, so a repeated click builds the same link again.
                followupResource.setLink(link);
                // Passes the clear-top flag and this class's simple name as the source to the chat
                // screen.
                FollowupChatActivity.go(FormSendWebViewActivity.this, patient, followupResource, Intent.FLAG_ACTIVITY_CLEAR_TOP, FormSendWebViewActivity.class.getSimpleName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    @Override
    public void onBackPressed() {
        if (backType.equals("back")) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // No pending callback means the page has nothing waiting, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null when the chooser was cancelled or returned no intent. Only the single-Uri path
            // uses this value.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are pending, the array callback wins.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared so that the next chooser request starts with no stale callback.
                uploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri array: every ClipData item when several files were picked, otherwise the
     * single data string. Picking two files gives two Uris. A cancel reports null, so the page's
     * request is still answered before the field is cleared.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // The single data Uri is used only when there is no clip list.
                if (results == null && dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web engine together with the activity.
        xslWebViewEngine.destroy();
    }

    /**
     * Opens a system chooser for any openable content of any MIME type, with multiple selection
     * allowed, and returns through FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

}
