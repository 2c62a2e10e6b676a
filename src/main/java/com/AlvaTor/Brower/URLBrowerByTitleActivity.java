/*
 * Shows a web page in a WebView inside the base activity's layout, with the title and address
 * taken from intent extras. onCreate reads the extras, builds the view, then starts
 * GetMoreDetailAsyncTask. The task's onPostExecute loads the URL, adding session, refer and data
 * parameters when refer info was passed. Page script can call back through the "userInfoJS" bridge
 * to open links, videos, downloads or the app store, or to show a result dialog. The back button
 * and back key step through the WebView history first, and close the activity with RESULT_OK only
 * when no history is left.
 */
package com.AlvaTor.Brower;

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

import com.AlvaTor.BaseActivity;
import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.Dialog.ProgressDialog;
import com.AlvaTor.IntentToCommonActUtil;
import com.AlvaTor.LoadSysSoft;
import com.AlvaTor.RUtil;
import com.umeng.analytics.MobclickAgent;

public class URLBrowerByTitleActivity extends BaseActivity
{
	private Intent homeIntent;

	private Context mcontext;

	private WebView detailwebview;
	private ProgressDialog spd = null;

	/**
	 * Extra keys read in onCreate; callers must use these names when building the intent.
	 */
	public static final String INTENT_TITLE = "param_item";
	public static final String INTENT_URL = "URL";
	public static final String INTENT_ReferInfo = "ReferInfo";
	public static final String INTENT_WebData = "IntentToWebData";
	public static final String INTENT_SessionKey = "SessionKey";
	/**
	 * Stays null unless the ReferInfo extra is present, and a non-null value selects the
	 * parameterised URL in onPostExecute.
	 */
	private String ReferInfo = null;
	private String IntentToWebData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned before initView, which passes mcontext to RUtil lookups and dialogs.
		mcontext = this;
		CloseActivityClass.activityList.add(this);
		MobclickAgent.setCatchUncaughtExceptions(true);
		initView();

		// 把标题显示到界面上
		homeIntent = getIntent();
		String titlename = homeIntent.getStringExtra(INTENT_TITLE);
		String urladddress = homeIntent.getStringExtra(INTENT_URL);
		IntentToWebData = homeIntent.getStringExtra(INTENT_WebData);

		String sessionkey = homeIntent.getStringExtra(INTENT_SessionKey);

		if (homeIntent.hasExtra(INTENT_ReferInfo))
		{
			ReferInfo = homeIntent.getStringExtra(INTENT_ReferInfo);
		}
		top_textview.setText(titlename);
		// The dialog exists before the task starts loading, so progress callbacks never see a null
		// spd.
		spd = new ProgressDialog(mcontext);

		// onPostExecute takes the session key from the task and the refer info and web data from
		// the activity fields.
		new GetMoreDetailAsyncTask(sessionkey).execute(urladddress, IntentToWebData);

	}

	private void initView()
	{
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(RUtil.getDrawableId(mcontext, "common_navigate_back_btn"));

		detailwebview = new WebView(URLBrowerByTitleActivity.this);
		detailwebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mainlayout.addView(detailwebview);
		// JavaScript must be on for page script to reach the userInfoJS bridge added below.
		detailwebview.getSettings().setJavaScriptEnabled(true);
		detailwebview.canGoBack();
		detailwebview.setVerticalScrollBarEnabled(true);
		detailwebview.requestFocus();

		// 使webView执行下列操作：当转到新的web时，不跳转到平台内置网络应用
		detailwebview.setWebViewClient(new mWebViewClient(this));

		detailwebview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Any value below 100 shows the dialog, and the isShowing check stops repeated
				// show calls; 100 hides it again.
				if (newProgress == 100)
				{
					spd.dismiss();
				}
				else
				{
					if (!spd.isShowing())
					{
						spd.show();
					}
				}
			}
		});
		// js设值注入
		detailwebview.addJavascriptInterface(new Object()
		{
			// Page script calls these as userInfoJS.getUrl(a, b); url1 is ignored, and a null url2
			// does nothing.
			@JavascriptInterface
			// 打开新窗口进行响应(H5跳转协议)
			public void getUrl(String url1, String url2)
			{
				if (url2 != null)
					IntentToCommonActUtil.IntentToURLBrowerAct(URLBrowerByTitleActivity.this, "", url2, null, 0);
			}

			// 视频播放进行响应(H5跳转协议)
			@JavascriptInterface
			public void getVideoUrl(String url)
			{
				if (url != null)
				{
					LoadSysSoft loadSysSoft = new LoadSysSoft();
					loadSysSoft.OpenVideo(mcontext,url);
				}
			}


			// 打开浏览器进行下载(H5跳转协议)
			@JavascriptInterface
			public void getDownLoadUrl(String url)
			{
				if (url != null)
				{
					LoadSysSoft loadSysSoft = new LoadSysSoft();
					loadSysSoft.OpenBrowser(mcontext, url);
				}
			}


			//打开系统应用商店
			@JavascriptInterface
			public void OpenMarketApp(String pkgName)
			{
				if (pkgName != null)
				{
					LoadSysSoft loadSysSoft = new LoadSysSoft();
					loadSysSoft.OpenMarketApp(mcontext, pkgName);
				}
			}


			// Bridge calls run off the UI thread, so the dialog is built through runOnUiThread; it
			// shows the passed string, and its upper button closes the activity.
			@JavascriptInterface
			public void getSuccessFeedBack(final String url)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						BaseDialog baseDialog = new BaseDialog(mcontext, 1);
						baseDialog.show();
						baseDialog.setTitle("提示");
						baseDialog.setContent(url);
						baseDialog.setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener()
						{

							@Override
							public void onButtonClick(View upBtn)
							{
								FinishActivity();
							}
						});
					}
				});

			}

			// Shows the same dialog as the success case but sets no button listener, so the
			// activity stays open.
			@JavascriptInterface
			public void getFailureFeedBack(final String url)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						BaseDialog baseDialog = new BaseDialog(mcontext, 1);
						baseDialog.show();
						baseDialog.setTitle("提示");
						baseDialog.setContent(url);
					}
				});

			}

		}, "userInfoJS");

		// Focus is requested on every touch, and returning false still lets the WebView handle the
		// event.
		detailwebview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				detailwebview.requestFocus();
				return false;
			}
		});

		// 导航栏--返回按钮
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mcontext, "更多详细界面", "返回按钮");
				if (!detailwebview.canGoBack())
				{
					FinishActivity();
				}
				else
				{
					detailwebview.goBack();
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d("MoreDetailActivity", "onPause=========================================");
		MobclickAgent.onPause(this);
	}

	// 使帅选网页返回上一级而不是跳出Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back pops WebView history while any exists and otherwise closes the activity; the method
		// returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (!detailwebview.canGoBack())
			{
				FinishActivity();
			}
			else
			{
				detailwebview.goBack();
			}
		}
		return false;
	}

	private void FinishActivity()
	{
		// Returns the incoming intent unchanged with RESULT_OK; the slide-right animations are set
		// after finish so they replace the default transition.
		setResult(RESULT_OK, homeIntent);
		URLBrowerByTitleActivity.this.finish();
		URLBrowerByTitleActivity.this.overridePendingTransition(RUtil.getAnimId(mcontext, "common_push_right_in"), RUtil.getAnimId(mcontext, "common_push_right_out"));
	}

	/** 拼接参数并加载更多详细界面地址 */
	class GetMoreDetailAsyncTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Kept on the task because, unlike the refer info, the session key is not stored on the
		 * activity.
		 */
		String sessionkey;

		public GetMoreDetailAsyncTask(String sessionkey)
		{
			this.sessionkey = sessionkey;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// No background work is done; the URL goes straight to onPostExecute, which runs on
			// the UI thread as loadUrl needs.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (null != ReferInfo)
			{
				detailwebview.loadUrl(result + "&sessionKey=" + Uri.encode(sessionkey, "@") + "&info=" + Uri.encode(ReferInfo, "@") + "&email=" + Uri.encode(IntentToWebData, "@"));
			}
			else
			{
				detailwebview.loadUrl(result);
			}

		}

	}

}
