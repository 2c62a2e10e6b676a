/*
 * Fragment that shows a feedback web page in a WebView built in code, taking its URL and extras
 * from an Intent passed through setHomeIntent. onCreateView reads the extras, shows a progress
 * dialog and runs GetMoreDetailAsyncTask, which loads the URL on the main thread. It appends
 * session and info query parameters when a ReferInfo extra exists. Links on the same host as the
 * start URL stay in the WebView, other links open in the system browser, and the page's JavaScript
 * reaches the app through the "userInfoJS" object. Hiding the fragment stops loading and dismisses
 * the dialog, and showing it again reloads from scratch.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.IntentToCommonActUtil;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.LoadSysSoft;
import com.drarorel.dossier.util.Util;

public class FeedbackActivity extends Fragment {
	/**
	 * Must be set before onCreateView runs, because onCreateView reads extras from it directly.
	 */
	private Intent homeIntent;

	public void setHomeIntent(Intent homeIntent) {
		this.homeIntent = homeIntent;
	}

	private View view;
	public static final String INTENT_URL = "URL";

	/** 传递的sessionKey */
	public static final String INTENT_SessionKey = "SessionKey";
	
	/** ReferInfo信息 **/
	public static final String INTENT_ReferInfo = "ReferInfo";
	
	public static final String INTENT_TITLE = "param_item";
	public static final String INTENT_WebData = "IntentToWebData";

	private WebView detailwebview;
	private WebViewClient insideWVC = null;
	private ProgressDialog progressDlg = null;
	private String ReferInfo = null;
	private String IntentToWebData = null;

	private String title = "";
	private String msg = "";
	private String sessionkey = "";
	private GetMoreDetailAsyncTask getMoreDetailAsyncTask;
	private ImageView sliding_img;

	/**
	 * doInBackground does no work and only passes the first argument (the URL) to onPostExecute;
	 * the second argument given to execute is not read.
	 */
	class GetMoreDetailAsyncTask extends AsyncTask<String, Integer, String> {

		String sessionkey = "";

		public GetMoreDetailAsyncTask(String sessionKey) {
			this.sessionkey = sessionKey;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (ReferInfo != null) {
				// The query is appended with "&", so the URL must already carry a "?". Uri.encode
				// with "@" allowed leaves "@" unescaped, so an email keeps its "@".
				detailwebview.loadUrl(result + "&sessionKey=" + Uri.encode(sessionkey, "@")
						+ "&info=" + Uri.encode(ReferInfo, "@") + "&email=" + Uri.encode(IntentToWebData, "@"));
			} else {
				detailwebview.loadUrl(result);
			}
		}
	}
	private Context cxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.feedback, null);
		// cxt is the host activity; it is used later for dialogs, the WebView and external
		// launches.
		cxt = getActivity();
		initView();
		urlAddress = homeIntent.getStringExtra(INTENT_URL);
		IntentToWebData = homeIntent.getStringExtra(INTENT_WebData);
		sessionkey = homeIntent.getStringExtra(INTENT_SessionKey);
		if (homeIntent.hasExtra(INTENT_ReferInfo)) {
			ReferInfo = homeIntent.getStringExtra(INTENT_ReferInfo);
		}

		title = cxt.getResources().getString( R.string.tipinfo_progress_webview_loading_title);
		msg = cxt.getResources().getString(R.string.tipinfo_progress_webview_loading_msg);

		// This dialog is dismissed when page progress reaches 100 or when the fragment is hidden.
		progressDlg = ProgressDialogWrapper.showDialog(cxt, title, msg);

		getMoreDetailAsyncTask = new GetMoreDetailAsyncTask(sessionkey);
		getMoreDetailAsyncTask.execute(urlAddress, IntentToWebData);

		return view;
	}

	private void initView() {
		sliding_img = (ImageView) view.findViewById(R.id.sliding_img);
		// The WebView is built in code and attached to wb_layout rather than declared in the
		// layout file.
		detailwebview = new WebView(cxt);
		detailwebview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout wb_layout = (RelativeLayout) view
				.findViewById(R.id.wb_layout);
		wb_layout.addView(detailwebview);

		detailwebview.getSettings().setJavaScriptEnabled(true);
		detailwebview.canGoBack();
		detailwebview.setVerticalScrollBarEnabled(true);
		detailwebview.requestFocus();

		insideWVC = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case means the WebView never follows a link by itself.
				// Same-host URLs are loaded explicitly, other URLs are opened externally, and a
				// null URL is dropped.
				if (isFeedbackHost(url)) {
					view.loadUrl(url);
				} else if (url != null) {
					new LoadSysSoft().OpenBrowser(cxt, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error replaces the page with the bundled error asset.
				view.loadUrl("file:///android_asset/error.html");
			}
		};

		detailwebview.setWebViewClient(insideWVC);
		detailwebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressDlg.dismiss();
				}
			}
		});

		// Page scripts call these methods as userInfoJS.<name>; each one ignores a null argument,
		// except the two feedback dialogs.
		detailwebview.addJavascriptInterface(new Object() {
					// 打开链接的接口
					@JavascriptInterface
					public void getUrl(String params, String constructVideoUrl)
					{
						if (constructVideoUrl != null) {
							IntentToCommonActUtil.IntentToURLBrowerAct(getActivity(), "",
									constructVideoUrl, null,
									0);
						}
					}

					// 视频播放的接口
					@JavascriptInterface
					public void getVideoUrl(String videoUrl) {
						if (videoUrl != null) {
							new LoadSysSoft().OpenVideo(cxt, videoUrl);
						}
					}

					// 打开浏览器的接口
					@JavascriptInterface
					public void getDownLoadUrl(String appDownloadURL) {
						if (appDownloadURL != null) {
							new LoadSysSoft().OpenBrowser(cxt, appDownloadURL);
						}
					}

					// 打开市场
					@JavascriptInterface
					public void OpenMarketApp(String appPackageName) {
						if (appPackageName != null) {
							new LoadSysSoft().OpenMarketApp(cxt, appPackageName);
						}
					}

					// 成功的反馈信息
					@JavascriptInterface
					public void getSuccessFeedBack(String SuccessMessage) { // 反馈成功，弹框提示
						// The dialog shows the message supplied by the page under a fixed "提示"
						// title, and its button listener does nothing extra.
						final BaseDialog baseDialog = new BaseDialog(cxt, 1);
						baseDialog.show();
						baseDialog.setTitle("提示");
						baseDialog.setContent(SuccessMessage);
						baseDialog
								.setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener() {

							@Override
							public void onButtonClick(View upBtn) {
							}

						});
					}

					// 失败的反馈信息
					@JavascriptInterface
					public void getFailureFeedBack(String FailureMessage) {
						final BaseDialog baseDialog = new BaseDialog(cxt, 1);
						baseDialog.show();
						baseDialog.setTitle("提示");
						baseDialog.setContent(FailureMessage);
					}
				}, "userInfoJS");

		detailwebview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detailwebview.requestFocus();
				return false;
			}
		});
		// The cast requires the host activity to be a SlidingActivity; the keyboard is closed
		// before the left menu opens.
		sliding_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CountlyAgent.onEvent(cxt, "UMslidingdrawer", "产品反馈页");
				Util.closeKeyboard(cxt, sliding_img);
				((SlidingActivity) getActivity()).showLeft();
			}
		});

		detailwebview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// Only a cancelled gesture closes the keyboard; returning false lets the WebView
				// still handle every touch.
				case MotionEvent.ACTION_CANCEL:
					Util.closeKeyboard(cxt, sliding_img);
					break;
				}
				return false;
			}

		});
	}

	/**
	 * Set in onCreateView and reused both for host matching and for reloading when the fragment is
	 * shown again.
	 */
	private String urlAddress = "";

	private boolean isFeedbackHost(String url) {
		if (urlAddress == null || url == null) {
			return false;
		}
		// Hosts are compared case-insensitively, so Example.org and example.org match. If the
		// start URL has no host, nothing matches and every link goes to the browser.
		String host = Uri.parse(urlAddress).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	// 隐藏或显示Fragment时调用
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) { // 隐藏时调用
			// The task is cancelled only while RUNNING, and the field is cleared because an
			// AsyncTask can be executed only once.
			if (getMoreDetailAsyncTask != null
					&& getMoreDetailAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				getMoreDetailAsyncTask.cancel(true); // 可以取消当前执行的线程
				getMoreDetailAsyncTask = null;
			}
			if (detailwebview != null) {
				detailwebview.stopLoading();

			}
			progressDlg.dismiss();
		}

		else {
			// Showing the fragment again creates a new dialog and task, reloading the start URL
			// with the same extras.
			progressDlg = ProgressDialogWrapper.showDialog(cxt, title, msg);
			getMoreDetailAsyncTask = new GetMoreDetailAsyncTask(sessionkey);
			getMoreDetailAsyncTask.execute(urlAddress, IntentToWebData);
		}
	}
}
