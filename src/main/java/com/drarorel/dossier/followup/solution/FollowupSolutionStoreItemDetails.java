/*
 * Shows one follow-up solution passed in by intent, with its fields, a status button and a web
 * view that renders the solution's template. The status code decides the button text, whether the
 * button can be tapped and whether the details area stays visible. Tapping the button either puts
 * the solution into use at once or, after the user types a message in a dialog, submits a request;
 * both go to the server through applySolution. After a successful use the page returns the
 * solution to the caller as its result and closes; after a request it switches to the pending
 * state. Once the template page has loaded, the solution is serialized to JSON and handed to the
 * page's script.
 */
package com.drarorel.dossier.followup.solution;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 随访方案详情页面
 * 
 *
 */
public class FollowupSolutionStoreItemDetails extends BaseActivity {
    
    /**
     * Status codes of a solution as held in FollowupSolution; the list page also uses them to
     * index its status labels. Code 1 means the solution is in use.
     */
    public static final int APPLY_TYPE_USE = 1;

    public static final int NOT_IN_USE = 0; // 未应用

    public static final int APPLY_TYPE_APPLY = 2; // 申请中
    

    public static final int APPLY_NOT_APPROVED = 3; // 审核未通过
    
    public static final int NOT_APPLIED = 4; // 未申请
    
    private LinearLayout back;
    
    private TextView title;
    
    private TextView diseaseName;
    
    private TextView source;
    
    private TextView useCondition;
    
    private TextView description;
    
    private TextView status;

    private RelativeLayout details;

    private WebView webView;

    /**
     * Has the same value as the list page's SOLUTION key and is used both to read the incoming
     * solution and to return it.
     */
    private static String SOLUTION = "SOLUTION";
    
    private FollowupSolution solution;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_store_solution_view);
        initView();
        initData();
        initListener();
    }
    
    /**
     * 初始化响应事件
     */
    private void initListener() {
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        status.setOnClickListener(view -> {
            // Reads the status on each tap; codes 1 and 2 reach default and do nothing, which
            // matches the disabled button that initStatusArea sets for them.
            int applyType = solution.getSolutionLibraryStatus();
            switch (applyType) {
                case NOT_IN_USE:
                    if (!UserSystemUtil.hasUserLogin()) {
                        UserSystemUtil.showLoginDialog(FollowupSolutionStoreItemDetails.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // A solution that is not in use is applied directly with an empty description,
                    // without a dialog.
                    startApplySolutionTask(APPLY_TYPE_USE, "");
                    MedChartDataAnalyzerHelper.trackFollowupApplySolution(solution.getSolutionUID(), solution.getName());
                    break;
                // Solutions that were never requested and solutions that were rejected both need a
                // request with a message, so both open the dialog.
                case NOT_APPLIED:
                case APPLY_NOT_APPROVED:
                    if (!UserSystemUtil.hasUserLogin()) {
                        UserSystemUtil.showLoginDialog(FollowupSolutionStoreItemDetails.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    showApplyDialog();
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Without a network connection only a toast is shown and no request is sent.
     */
    private void startApplySolutionTask(int applyType, String contactDetail) {
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        } else {
            applySolution(applyType, contactDetail);
        }
    }
    
    /**
     * 展示申请对话框
     * 
     */
    private void showApplyDialog() {
        final EditText applyMessage = new EditText(this);
        applyMessage.setHint(getString(R.string.followup_apply_dialog_hint));
        new AlertDialog.Builder(this).setTitle(R.string.followup_resource_apply)
                .setView(applyMessage)
                .setPositiveButton(R.string.submit, (dialog, which) -> {
                    // Input made only of whitespace counts as empty: a toast is shown and nothing
                    // is sent.
                    String text = applyMessage.getText().toString().trim();
                    if (StringUtils.isBlank(text)) {
                        ToastWrapper.showText(getString(R.string.followup_apply_message_can_not_be_empty),
                                Gravity.CENTER);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        return;
                    }
                    // Request type 2 carries the user's text as its description.
                    startApplySolutionTask(APPLY_TYPE_APPLY, text);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
    
    /**
     * 初始化页面数据
     */
    private void initData() {
        // The list page puts the solution in under the SOLUTION key when a row is tapped.
        solution = (FollowupSolution) (FollowupSolutionStoreItemDetails.this.getIntent()
                .getParcelableExtra(SOLUTION));
        // Without a solution the page closes at once; the return skips setValues, which would
        // otherwise dereference it.
        if (solution == null) {
            showToast(getString(R.string.page_initialization));
            finish();
            return;
        }
        setValues();
        MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>(){
            {
                put("page","随访方案详情页");
                put("item_nid",solution.getSolutionUID());
                put("item_title",solution.getName());
            }
        });
    }
    
    /**
     * 设置view状态
     * 
     */
    private void setValues() {
        title.setText(solution.getName());
        diseaseName.setText(StringUtils.getSpannableString(this,
                R.string.followup_resource_disease,
                solution.getDiseaseName(),
                0,
                3));
        source.setText(StringUtils.getSpannableString(this,
                R.string.followup_resource_source,
                solution.getSource(),
                0,
                3));
        useCondition.setText(StringUtils.getSpannableString(this,
                R.string.followup_resource_use_condition,
                solution.getUseConditionString(),
                0,
                5));
        description.setText(StringUtils.getSpannableString(this,
                R.string.followup_solution_description,
                solution.getIntroduction(),
                0,
                5));
        initStatusArea();
        webView.setWebViewClient(new FollowupSolutionWebViewClient());
        // JavaScript must be on because onPageFinished calls the page's autoFunction.
        webView.getSettings().setJavaScriptEnabled(true);
        String url = solution.getTemplateURL();
        webView.loadUrl(url);
        // Each URL loaded into the web view is also passed to the JS bridge hook.
        JSHookAop.loadUrl(webView, url);
    }

    /**
     * 初始化状态显示区域
     * 
     */
    private void initStatusArea() {
        // Codes 2, 3 and 4 hide the details area; codes 0, 3 and 4 leave the button tappable; an
        // unknown code leaves the button as the layout defines it.
        int applyType = solution.getSolutionLibraryStatus();
        switch (applyType) {
            case NOT_IN_USE:
                status.setText(R.string.choose_to_my_programme);
                setClickable();
                break;
            case APPLY_TYPE_USE:
                setInUse();
                break;
            case APPLY_TYPE_APPLY:
                setInProcess();
                break;
            case APPLY_NOT_APPROVED:
                status.setText(R.string.apply_fail);
                hideDetailsArea();
                setClickable();
                break;
            case NOT_APPLIED:
                status.setText(R.string.apply_to_my_programme);
                hideDetailsArea();
                setClickable();
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置申请状态为使用中状态，不可点击
     * 
     */
    private void setInUse() {
        status.setText(R.string.already_to_my_programme);
        setUnClickable();
    }
    
    /**
     * 设置申请状态为申请中状态，不可点击
     * 
     */
    private void setInProcess() {
        status.setText(R.string.applying);
        hideDetailsArea();
        setUnClickable();
    }
    
    /**
     * 隐藏详情区域
     * 
     */
    private void hideDetailsArea() {
        // INVISIBLE keeps the area's space in the layout, unlike GONE.
        details.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 设置按钮不可点击
     * 
     */
    private void setUnClickable() {
        // Together with the gray background, the disabled state shows that the button does
        // nothing; the click handler ignores these statuses as well.
        status.setEnabled(false);
        status.setBackgroundColor(getResources().getColor(R.color.gray));
    }
    
    /**
     * 设置按钮可点击
     * 
     */
    private void setClickable() {
        status.setEnabled(true);
        status.setBackgroundColor(getResources().getColor(R.color.title_bg));
    }
    
    /**
     * 初始化界面控件
     * 
     */
    private void initView() {
        initTitleBar();
        diseaseName = (TextView) findViewById(R.id.followup_solution_store_solution_disease_name);
        source = (TextView) findViewById(R.id.followup_solution_store_solution_source);
        useCondition = (TextView) findViewById(R.id.followup_solution_store_solution_use_condition);
        description = (TextView) findViewById(R.id.followup_solution_store_solution_description);
        status = (TextView) findViewById(R.id.followup_solution_store_solution_operation);
        details = (RelativeLayout) findViewById(R.id.followup_solution_details_area);
        // The web view is built with the application context and added in code inside the details
        // area, so hiding that area hides the template too; onDestroy releases it.
        webView = new WebView(XSLApplicationLike.getInstance().getApplicationContext());
        details.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 初始化标题栏
     * 
     */
    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        title = (TextView) findViewById(R.id.back_title_title);
    }

    /**
     * 应用方案
     */
    private void applySolution(int applyType, String contactDetail) {
        // The dialog is shown before the call and dismissed in the success handler.
        ProgressDialogWrapper.showLoading(this);
        addSubscription(MedChartHttpClient.getServiceInstance()
                        .applySolution(getApplySolutionRequestBody(applyType, contactDetail))
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            ProgressDialogWrapper.dismissLoading();
                            // Only a use request returns a result: the list of the user's
                            // solutions is refreshed, the button shows in use, and the solution
                            // goes back under SOLUTION so the store list marks it as in use.
                            if (FollowupSolutionStoreItemDetails.APPLY_TYPE_USE == applyType) {
                                FollowupSolutionListActivity.refreshSolutionListAfterSolutionAdded(solution);
                                setInUse();
                                Intent intent = new Intent();
                                intent.putExtra(SOLUTION, solution);
                                FollowupSolutionStoreItemDetails.this.setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // A submitted request stays pending: the details are hidden and
                                // the button is disabled.
                                FollowupSolutionStoreItemDetails.this.setInProcess();
                            }
                        }, new MedChartDefaultErrorHandler()));
    }

    /**
     * 应用方案接口参数生成方法
     */
    private HashMap<String, String> getApplySolutionRequestBody(int applyType, String contactDetail) {
        // Example: a request with the text call me gives applyType "2", the solution's UID and
        // applyDescription call me, while a direct use sends applyType "1" and an empty
        // description.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("applyType", String.valueOf(applyType));
        params.put("solutionUID", solution.getSolutionUID());
        params.put("applyDescription", contactDetail);
        return params;
    }
    
    private class  FollowupSolutionWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load each link itself instead of handing it to
            // another app.
            return false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Example: a solution serialized to {...} becomes javascript:autoFunction({...}), so
            // the page receives an object as the argument, not a string.
            String json = JSON.toJSONString(solution);
            String string = "javascript:autoFunction(" + json + ")";
            webView.loadUrl(string);
            JSHookAop.loadUrl(webView, string);
        }

        /**
         * Decodes the URL as UTF-8, takes the part after the question mark and looks up the
         * xsl_title parameter; it returns an empty string when decoding fails or the parameter is
         * absent.
         */
        private String extractTitle(String url) {
            String title = StringUtils.EMPTY_STRING;
            try {
                url = URLDecoder.decode(url, "UTF-8");
                String substringAfter = StringUtils.substringAfter(url, "?");
                title = retrieveTitle(substringAfter);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            return title;
        }
        
        private String retrieveTitle(String substringAfter) {
            // Example: for a=1&XSL_Title=Plan the pairs are a=1 and XSL_Title=Plan; the name match
            // ignores case, so Plan is returned. The first matching pair wins.
            String[] requestParam = substringAfter.split("&");
            for (String param : requestParam) {
                if (StringUtils.substringBefore(param, "=").equalsIgnoreCase("xsl_title")) {
                    return StringUtils.substringAfter(param, "=");
                }
            }
            return StringUtils.EMPTY_STRING;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the web view through the shared helper once the activity is destroyed.
        XSLWebViewActivity.destroyWebView(webView);
    }
}
