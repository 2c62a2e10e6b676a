/*
 * Shows one follow-up resource passed in as a Parcelable extra: it fills the text fields, loads
 * the resource's link in a WebView, and lets a logged-in user adopt the resource or apply for it.
 * The resource's status value (0–4) decides the button label, whether the button is enabled, and
 * whether the web content is hidden. The click handler switches on the same value, either applying
 * directly for status 0 or opening a remark dialog for statuses 3 and 4. applyResource sends the
 * request on the IO scheduler and handles the reply on the main thread. It then switches the
 * screen to the in-use state (refreshing the list and setting a result) or to the in-process
 * state. Opening through the go overload with a position makes this screen return that position to
 * the caller after a direct adoption.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.customview.HeaderOrFootWebView;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupPatientEducationDetailsActivity extends BaseActivity {

    //在主页面未启用状态
    private static final int NOT_IN_USE = 0;
    //已启用状态
    private static final int APPLY_TYPE_USE = 1;
    //申请状态
    private static final int APPLY_TYPE_REQUEST = 2;
    //申请失败状态
    private static final int APPLY_NOT_APPROVED = 3;
    /**
     * Status of a resource never applied for; like APPLY_NOT_APPROVED, it hides the web content
     * and leads to the application dialog.
     */
    private static final int NOT_APPLIED = 4;
    private HeaderOrFootWebView webViewContainer;
    private WebView webView;
    private LinearLayout goBack;
    private TextView resourceTitle;
    private TextView diseaseName;
    private TextView source;
    private TextView useCondition;
    private TextView introduction;
    private TextView status;
    private FollowupResource resource;
    /**
     * Row position supplied by the calling list, echoed back in the result; it is 0 when the
     * screen is opened through the go overload without a position.
     */
    private int position;
    public static final int FOLLOWUP_REQUEST_CODE = 0x64;
    public static final String FOLLOWUP_RESOURCE = "FOLLOWUP_RESOURCE";
    public static final String FOLLOWUP_RESOURCE_LIST_POSITION = "FOLLOWUP_RESOURCE_LIST_POSITION";

    public static void go(Context context, FollowupResource resource) {
        Intent intent = new Intent(context, FollowupPatientEducationDetailsActivity.class);
        intent.putExtra(FOLLOWUP_RESOURCE, resource);
        // Records the caller's simple class name under source_page; this class never reads it
        // back.
        intent.putExtra("source_page", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    /**
     * Variant for list screens: it starts for a result with FOLLOWUP_REQUEST_CODE, and the caller
     * receives RESULT_OK with this position after a successful direct adoption.
     */
    public static void go(Activity activity, FollowupResource resource, int position) {
        Intent intent = new Intent(activity, FollowupPatientEducationDetailsActivity.class);
        intent.putExtra(FOLLOWUP_RESOURCE, resource);
        intent.putExtra(FOLLOWUP_RESOURCE_LIST_POSITION, position);
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, FOLLOWUP_REQUEST_CODE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_resource_details);
        // Order matters: setValues inside initData writes to views found by initView, and
        // trackPageView reads the resource that initData loads.
        initView();
        initData();
        initListener();
        trackPageView(); // 统计
    }

    private void trackPageView() {
        // Analytics errors are caught here so they cannot escape from onCreate.
        try {
            HashMap<String,Object> params = new HashMap<>();
            params.put("page", "患教详情页");
            params.put("item_nid", String.valueOf(resource.getId()));
            params.put("item_title", resource.getResourceName());

            MedChartDataAnalyzer.trackPageView(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's own history; for example, after
        // following two links, two presses go back before the screen handles the key itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Any other key, or back with no web history left, finishes the screen before default
        // handling runs.
        finish();
        return super.onKeyDown(keyCode, event);
    }

    private void initListener() {
        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        status.setOnClickListener(new ResourceStatusLayoutOnClick());
    }

    private void initData() {
        resource = getIntent().getParcelableExtra(FOLLOWUP_RESOURCE);
        position = getIntent().getIntExtra(FOLLOWUP_RESOURCE_LIST_POSITION, 0);
        setValues();

        //启用JS
        webView.getSettings().setJavaScriptEnabled(true);
        //设置网页适配
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String link = resource.getLink();
        webView.loadUrl(link);
        JSHookAop.loadUrl(webView, link);
    }

    private void setValues() {
        // The name is parsed as HTML and replaces the placeholder title set in initTitleBar.
        resourceTitle.setText(Html.fromHtml(resource.getResourceName()));
        diseaseName.setText(StringUtils.getSpannableString(
                this,
                R.string.followup_resource_disease,
                resource.getDiseaseName(), 0, 2));
        source.setText(StringUtils.getSpannableString(
                this,
                R.string.followup_resource_source,
                resource.getSource(), 0, 2));
        useCondition.setText(StringUtils.getSpannableString(
                this,
                R.string.followup_resource_use_condition,
                resource.getUseConditionString(), 0, 4));
        introduction.setText(StringUtils.getSpannableString(
                this,
                R.string.followup_resource_description,
                resource.getIntroduction(), 0, 4));
        setStatus();
    }

    private void setStatus() {
        // Status table: 0 gives an enabled adopt button; 1 gives a disabled in-use label; 2 gives
        // a disabled in-process label with the web content hidden; 3 and 4 give an enabled apply
        // button with the web content hidden. Any other value leaves the button as laid out.
        switch (resource.getStatus()) {
            case NOT_IN_USE:
                status.setText("选为我的患教");
                setClickable();
                break;
            case APPLY_TYPE_USE:
                setInUse();
                break;
            case APPLY_TYPE_REQUEST:
                setInProcess();
                break;
            case APPLY_NOT_APPROVED:
                status.setText("申请未通过，请重新申请");
                hideDetails();
                setClickable();
                break;
            case NOT_APPLIED:
                status.setText("申请成为我的患教");
                hideDetails();
                setClickable();
                break;
            default:
                break;
        }
    }

    private void setInUse() {
        status.setText("已选为我的患教");
        setUnClickable();
    }

    private void hideDetails() {
        // GONE rather than INVISIBLE, so the WebView also gives up its layout space.
        webView.setVisibility(View.GONE);
    }

    private void setUnClickable() {
        status.setEnabled(false);
        // The disabled look is gray; setClickable restores the title_bg color together with
        // enabling the view.
        status.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    private void setClickable() {
        status.setEnabled(true);
        status.setBackgroundColor(getResources().getColor(R.color.title_bg));
    }

    private void showApplyDialog() {
        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.followup_apply_dialog_hint));
        new AlertDialog.Builder(this)
                .setTitle(R.string.followup_resource_apply)
                .setView(editText)
                .setPositiveButton(R.string.submit, (dialog, which) -> {
                        // The remark is trimmed, so whitespace-only text counts as blank. The
                        // dialog still closes under AlertDialog's default button behavior, so the
                        // user must tap the status button again.
                        String remark = editText.getText().toString().trim();
                        if (StringUtils.isBlank(remark)) {
                            ToastWrapper.showText(
                                    getString(R.string.followup_apply_message_can_not_be_empty),
                                    Gravity.CENTER);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            return;
                        }
                        // Sent with the request flag, so a successful reply shows the in-process
                        // state rather than the in-use state.
                        applyResource(resource.getId(), APPLY_TYPE_REQUEST);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                )
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        resourceTitle = (TextView) findViewById(R.id.back_title_title);
        // Placeholder only; setValues overwrites it with the resource name during initData.
        resourceTitle.setText("孕检");
    }

    private void initView() {
        initTitleBar();
        webViewContainer = findViewById(R.id.webview_container);
        // The WebView is created by the container rather than inflated from the layout, which is
        // why onDestroy tears down the container.
        webView = webViewContainer.addWebView();
        diseaseName = (TextView) findViewById(R.id.followup_resource_details_disease_name);
        source = (TextView) findViewById(R.id.followup_resource_details_source);
        useCondition = (TextView) findViewById(R.id.followup_resource_details_use_condition);
        introduction = (TextView) findViewById(R.id.followup_resource_details_description);
        status = (TextView) findViewById(R.id.followup_resource_details_status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding onResume and onPause keeps the WebView's timers and media in step with the
        // activity lifecycle.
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

    protected void onDestroy() {
        super.onDestroy();
        if (webViewContainer != null) {
            webViewContainer.destroy();
        }
    }

    private class ResourceStatusLayoutOnClick implements View.OnClickListener {
        public void onClick(View view) {
            // Statuses 1 and 2 fall through to default, where only the click is tracked; the
            // button is disabled in those states anyway.
            switch (resource.getStatus()) {
                case NOT_IN_USE:
                    // A user who is not logged in gets the login dialog, and the early return
                    // keeps the click from being tracked twice.
                    if (UserSystemUtil.hasUserLogin()) {
                        applyResource(resource.getId(), APPLY_TYPE_USE);
                        MedChartDataAnalyzerHelper.trackApplyResource(String.valueOf(resource.getId()), resource.getResourceName());
                    } else {
                        UserSystemUtil.showLoginDialog(FollowupPatientEducationDetailsActivity.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    break;
                case APPLY_NOT_APPROVED:
                case NOT_APPLIED:
                    if (UserSystemUtil.hasUserLogin()) {
                        showApplyDialog();
                    } else {
                        UserSystemUtil.showLoginDialog(FollowupPatientEducationDetailsActivity.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private void applyResource(int resourceId, final int flag) {
        ProgressDialogWrapper.showLoading(this);
        // The response operator is lifted before observeOn, so the response check runs on the IO
        // thread and only the outcome hops to the main thread. Errors go to
        // MedChartDefaultErrorHandler.
        addSubscription(MedChartHttpClient
                .getServiceInstance().applyResource(resourceId)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(followupResources -> {
                    ProgressDialogWrapper.dismissLoading();
                    // Only a direct adoption refreshes the list screen, marks the resource in use
                    // and sets the activity result; an application request just shows the
                    // in-process state.
                    if (APPLY_TYPE_USE == flag) {
                        FollowupPatientEducationListActivity
                                .refreshResourceListAfterUsedNew(resource);
                        setInUse();
                        setResult();
                    } else {
                        setInProcess();
                    }
                }, new MedChartDefaultErrorHandler()));
    }

    private void setInProcess() {
        status.setText("申请中...");
        hideDetails();
        setUnClickable();
    }

    private void setResult() {
        Intent mIntent = new Intent();
        // Returns the list position the caller passed in, so the caller can tell which row
        // changed.
        mIntent.putExtra(FOLLOWUP_RESOURCE_LIST_POSITION, position);
        setResult(RESULT_OK, mIntent);
    }
}
