/*
 * Shows one customized follow-up solution: its title, its patient count, and its template page in
 * a WebView with JavaScript enabled. After each page loads, the whole solution is serialized with
 * fastjson and passed to the page's autoFunction. A link tapped inside the page opens in
 * WebViewActivity, titled from its xsl_title query value, instead of loading in place. The modify
 * button opens a modify page keyed by the session. The patient-count area opens the
 * imported-patients screen, and a result of 100 updates the shown count. initView must run before
 * init, because init writes into the views and starts the first load.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.domain.solutionJsonResult.CustomizedFormItem;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FollowupCustomizedSolutionActivity extends Activity
{
	/**
	 * Query parameter name holding a link's title; it is matched case-insensitively in
	 * retrieveTitle.
	 */
	public static final String KEY_XSL_TITLE = "xsl_title";
	public static final String FOLLOWUP_SOLUTION = "FOLLOWUP_SOLUTION";
	
	private TextView solutionTitle;
	private TextView modifyButton;
	private TextView backButton;
	private TextView patientsCount;
	private RelativeLayout patientsCountArea;
	private WebView solutionWebView;
	
	/**
	 * This empty instance is replaced in init by the solution from the launching intent.
	 */
	private FollowupSolution<CustomizedFormItem> solution = new FollowupSolution<CustomizedFormItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followup_solution_customized);
		
		initView();
		init();
		initHandler();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode 100 is handled, and requestCode is not checked. A matching result is
		// read from its "SOLUTION" extra.
		if(resultCode == 100)
		{
			FollowupSolution<CustomizedFormItem> result ;
			result = (FollowupSolution<CustomizedFormItem>) data.getSerializableExtra("SOLUTION");
			
			// Only the patient count is copied into the held solution, so the later JSON push and
			// the imported-patients screen see the new count.
			solution.setPatientsCount(result.getPatientsCount());
			patientsCount.setText(result.getPatientsCount());
		}
	}



	private void initHandler()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		modifyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WebViewOptions options = new WebViewOptions();
				// The session key is appended directly to the base modify URL, with no separator
				// added here.
				options.setURL(
						AppUrls.FOLLOWUP_CUSTOMIZED_SOLUTION_MODIFY
							+ UserInfoShareprefrence.getInstance(
									XSLApplication.getInstance()).getLocalSessionKey());
				options.setTitle(getString(R.string.followup_customize_solution_modify));
				WebViewActivity.openInternal(FollowupCustomizedSolutionActivity.this, options);
			}
		});
		
		patientsCountArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the held solution, including any count updated by onActivityResult.
				FollowupImportedPatientsActivity.go(FollowupCustomizedSolutionActivity.this, solution);
			}
		});
	}
	
	private void init()
	{
		solution = (FollowupSolution<CustomizedFormItem>) getIntent().getSerializableExtra(FOLLOWUP_SOLUTION);
		
		// The WebViewClient is already installed by initView, so onPageFinished will inject the
		// solution once this page loads.
		solutionWebView.loadUrl(solution.getTemplateURL());
		patientsCount.setText(solution.getPatientsCount());
		solutionTitle.setText(solution.getName());
		
	}

	private void initView()
	{
		solutionTitle = (TextView) findViewById(R.id.followup_customized_solution_title);
		backButton = (TextView) findViewById(R.id.followup_customized_solution_back_img);
		modifyButton = (TextView) findViewById(R.id.followup_customized_solution_modify);
		patientsCount = (TextView)findViewById(R.id.followup_solution_customized_patients_count);
		patientsCountArea = (RelativeLayout)findViewById(R.id.followup_customized_solution_patient_count_area);
		solutionWebView = (WebView)findViewById(R.id.followup_customized_solution_webView);
		
		// Required for the javascript: URL that onPageFinished loads to run.
		solutionWebView.getSettings().setJavaScriptEnabled(true);
		
		solutionWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
					WebViewOptions options = new WebViewOptions();
					options.setURL(url);
					options.setTitle(extractTitle(url));
					WebViewActivity.openInternal(view.getContext(), options);
					
					// Returning true keeps this WebView from loading the link itself; only the new
					// activity opens it.
					return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Runs after every finished page and sends the current solution state as a JSON
				// object literal inside the call.
				String data = JSON.toJSONString(solution);
				solutionWebView.loadUrl("javascript:autoFunction(" + data + ")");
			}
			
			// The part after '?' is taken and split before the title value is decoded. For
			// ".../p?a=1&xsl_title=Plan" the result is "Plan". If decoding fails, the title is an
			// empty string.
			private String extractTitle(String url)
			{
				String title; 
				try
				{
					String behind 
					= StringUtils.substringAfter(url, "?");
					title = URLDecoder.decode(retrieveTitle(behind), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					title = StringUtils.EMPTY_STRING;
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					title = StringUtils.EMPTY_STRING;
				}
				return title;
			}
				
			// Splits the query on '&' and takes the first pair whose key, the part before '=',
			// equals xsl_title in any case. Its value is returned still encoded. For
			// "a=1&XSL_TITLE=My%20Plan" it returns "My%20Plan", which extractTitle decodes to "My
			// Plan". With no match it returns an empty string.
			private String retrieveTitle(String behind)
			{
				String[] splits = behind.split("&");
				String title = null;
				for (String string : splits)
				{
					if (StringUtils.substringBefore(string, "=").equalsIgnoreCase(KEY_XSL_TITLE))
					{
						title = StringUtils.substringAfter(string, "=");
						break;
					}
				}
				if (title == null)
				{
					title = StringUtils.EMPTY_STRING;
				}
				
				return title;
			}
		});
	}


	
	/**
	 * Puts the solution under FOLLOWUP_SOLUTION, the key that init reads back.
	 */
	public static void go(Context context, FollowupSolution<CustomizedFormItem> solution)
	{
		Intent intent = new Intent(context, FollowupCustomizedSolutionActivity.class);
		intent.putExtra(FOLLOWUP_SOLUTION, solution);
		context.startActivity(intent);
	}
	
}
