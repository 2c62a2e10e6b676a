/*
 * Shows one follow-up solution: its name, patient count, disease, source and introduction in
 * native views, and its template page in a WebView. go() starts the screen with the solution as a
 * parcelable extra, and init reads it back, loads its template URL and fills the text views. When
 * the page finishes loading, fastjson serializes the whole solution to JSON and it is passed to
 * the page's autoFunction, so the page renders from the same object the screen holds. Tapping the
 * patient count opens the imported-patients screen, and a result with code 100 copies the new
 * patient count back into the held solution. onDestroy detaches and destroys the WebView.
 */
package com.drarorel.dossier.followup.solution;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FollowupImportedPatientsActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FollowupCustomizedSolutionActivity extends BaseActivity
{
    /**
     * Intent extra key under which go() stores the solution and init reads it back.
     */
    public  static final String FOLLOWUP_SOLUTION = "FOLLOWUP_SOLUTION";
    private TextView patientsCount;
    private LinearLayout back;
    private TextView solutionTitle;
    private WebView solutionWebView;
    private RelativeLayout webViewContainer;
    private RelativeLayout patientsCountArea;
    private TextView diseaseName;
    private TextView source;
    private TextView introduction;
    /**
     * init replaces this with the intent's copy. The click handler and the page callback read the
     * field when they run, so they see that copy and any count set by onActivityResult.
     */
    private FollowupSolution solution = new FollowupSolution();
    /**
     * Query parameter name that retrieveTitle looks up, ignoring case.
     */
    public static final String KEY_XSL_TITLE = "xsl_title";

    public static void go(Context context, FollowupSolution solution)
    {
        Intent intent = new Intent(context, FollowupCustomizedSolutionActivity.class);
        // The solution is stored as a Parcelable, which init reads back with getParcelableExtra.
        intent.putExtra(FOLLOWUP_SOLUTION, solution);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_customized);
        // initView must come before init, which loads the page into solutionWebView and writes to
        // the text views.
        initView();
        init();
        initHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 100 is handled, and in that case data must carry a "SOLUTION" extra.
        // Any other result leaves the screen unchanged.
        if(resultCode == 100)
        {
            FollowupSolution solution = data.getParcelableExtra("SOLUTION");
            // Only the count is copied onto the held solution, so the next page callback and the
            // next launch of the patient list use the new count.
            this.solution.setPatientsCount(solution.getPatientsCount());
            patientsCount.setText(solution.getPatientsCount());
        }
    }

    private void initHandler()
    {
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        patientsCountArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the currently held solution, including any count updated by
                // onActivityResult.
                FollowupImportedPatientsActivity.go(FollowupCustomizedSolutionActivity.this, solution);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void init()
    {
        Intent intent = getIntent();
        // This is null if the screen was not started through go() with this extra, and the next
        // line then throws.
        solution = intent.getParcelableExtra(FOLLOWUP_SOLUTION);
        String templateURL = solution.getTemplateURL();
        solutionWebView.loadUrl(templateURL);
        // Hands the same WebView and URL to the Sensors Analytics hook right after the load
        // itself.
        JSHookAop.loadUrl(solutionWebView, templateURL);
        setValues();
    }

    private void setValues()
    {
        patientsCount.setText(solution.getPatientsCount());
        solutionTitle.setText(solution.getName());
        diseaseName.setText(StringUtils.getSpannableString(this, R.string.followup_resource_disease, solution.getDiseaseName(), 0, 3));
        source.setText(StringUtils.getSpannableString(this, R.string.followup_resource_source, solution.getSource(), 0, 3));
        introduction.setText(StringUtils.getSpannableString(this, R.string.followup_solution_description, solution.getIntroduction(), 0, 5));
    }

    private void initTitleBar()
    {
        back = (LinearLayout)findViewById(R.id.back_title_back);
        solutionTitle = (TextView)findViewById(R.id.back_title_title);
    }

    private void initView()
    {
        initTitleBar();
        patientsCount = (TextView)findViewById(R.id.followup_solution_customized_patients_count);
        patientsCountArea = (RelativeLayout)findViewById(R.id.followup_customized_solution_patient_count_area);
        webViewContainer = (RelativeLayout)findViewById(R.id.web_view_container);
        // The WebView is built with the application context rather than this activity and added in
        // code, so it holds no reference to the activity. onDestroy removes it again.
        solutionWebView = new WebView(XSLApplicationLike.getInstance().getApplicationContext());
        // Full width and content height inside the container.
        webViewContainer.addView(solutionWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        diseaseName = (TextView)findViewById(R.id.followup_solution_disease_name);
        source = (TextView)findViewById(R.id.followup_solution_source);
        introduction = (TextView)findViewById(R.id.followup_solution_description);

        final WebSettings settings = solutionWebView.getSettings();
        // JavaScript must be on for the javascript: call in onPageFinished to run.
        settings.setJavaScriptEnabled(true);
        solutionWebView.setWebViewClient(new WebViewClient()
                                     {
                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView webView, String url)
                                         {
                                             // Returning false makes the WebView load each
                                             // navigated URL itself instead of handing it to
                                             // another app.
                                             return false;
                                         }

                                         @Override
                                         public void onPageFinished(WebView webView, String url)
                                         {
                                             // This runs after each finished page load, including
                                             // navigations inside the WebView, so every loaded
                                             // page must define a global autoFunction. The JSON is
                                             // inserted directly as the call's argument, so it
                                             // arrives as an object literal.
                                             String solutionJson = JSON.toJSONString(solution);
                                             String fetchURL = "javascript:autoFunction(" + solutionJson + ")";
                                             solutionWebView.loadUrl(fetchURL);
                                             JSHookAop.loadUrl(solutionWebView, fetchURL);
                                         }

                                         // Decodes the URL as UTF-8 and returns the value of the
                                         // xsl_title query parameter. It returns an empty string
                                         // when the parameter is missing or decoding throws.
                                         private String extractTitle(String url)
                                         {
                                             try
                                             {
                                                 String decodeURL = URLDecoder.decode(url, "UTF-8");
                                                 // Decoding happens before the split, so an encoded
                                                 // "&" or "=" inside a value becomes a separator.
                                                 String queryString = StringUtils.substringAfter(decodeURL, "?");
                                                 return retrieveTitle(queryString);
                                             }
                                             catch (UnsupportedEncodingException e)
                                             {
                                                 e.printStackTrace();
                                             }
                                             return StringUtils.EMPTY_STRING;
                                         }

                                         private String retrieveTitle(String queryString)
                                         {
                                             // For "a=1&XSL_TITLE=Plan", the second pair's key
                                             // matches when case is ignored and "Plan" is
                                             // returned. The first match wins.
                                             String[] queryParams = queryString.split("&");
                                             for (String param : queryParams)
                                             {
                                                 String key = StringUtils.substringBefore(param, "=");
                                                 if (key.equalsIgnoreCase(KEY_XSL_TITLE))
                                                 {
                                                     return StringUtils.substringAfter(param, "=");
                                                 }
                                             }
                                             return StringUtils.EMPTY_STRING;
                                         }
                                     });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(solutionWebView != null)
        {
            // JavaScript is switched off and the view is removed from its container before
            // removeAllViews and destroy are called.
            solutionWebView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parentView = (ViewGroup)solutionWebView.getParent();
            if (parentView != null)
            {
                parentView.removeView(solutionWebView);
            }
            solutionWebView.removeAllViews();
            solutionWebView.destroy();
        }
    }
}
