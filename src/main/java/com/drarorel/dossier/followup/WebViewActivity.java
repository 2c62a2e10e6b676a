/*
 * Shows a full-screen WebView page. The URL, title, toolbar flags, form type and optional medical
 * record arrive as Intent extras, which the static openInternal helpers pack through initIntent.
 * onCreate builds the title bar and WebView, loads the URL with the user's session token appended,
 * then shows the menu, share and back-navigation controls that the extras ask for. The
 * WebViewClient sends tel: links to the dialer and switches the back button to a plain close once
 * history exists. Downloads go to DownloadManager or to an external viewer. For a form tied to a
 * record, the save button writes an attachment, a link row and a timeline event on a worker
 * thread, then refreshes the button through the shared handler and runnable.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.webview.FileChooserChromeClient;
import com.drarorel.dossier.webview.WebViewMenuHelper;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.utils.StringUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebViewActivity extends BaseActivity {
	/**
	 * Extra key that only openInternalWithAnimation sets to true; finish reads the stored flag to
	 * pick the closing transition.
	 */
	public static final String IS_ANIMATION = "isAnimation";
	protected WebView webView;
	private LinearLayout back;
	private TextView webViewTitle;
	private ImageView menuTextView;
	protected ImageView socialShare;
	private LinearLayout webViewContainer;
	private TextView saveForm;
	protected Context context;
	/**
	 * configWebView reads this during onCreate, so onBeforeConfigure only reaches a listener set
	 * before that point; onPageLoadFinish fires after every finished page.
	 */
	private OnWebViewListener webViewListener;
	private boolean isAnimation;
	/**
	 * Kept so onActivityResult can hand results back to the same client the WebView uses.
	 */
	private FileChooserChromeClient chromeClient;

	/**
	 * A blank options title falls back to the app name. The context need not be an Activity,
	 * because initIntent adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void openInternal(Context context, WebViewOptions options) {
		final Intent intent = new Intent(context, WebViewActivity.class);

		String title = options.getTitle();
		initIntent(options, intent, StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title);

		context.startActivity(intent);
	}

	/**
	 * sourcePage is written after initIntent, so it replaces the "source_page" value taken from
	 * options.getSource().
	 */
	public static void openInternal(final Context context, final WebViewOptions options, final String sourcePage) {
		final Intent intent = new Intent(context, WebViewActivity.class);

		String title = options.getTitle();
		initIntent(options, intent, StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title);
		intent.putExtra("source_page", sourcePage);

		context.startActivity(intent);
	}

	/**
	 * Starts clazz instead of this activity, with the same extra keys and flags.
	 */
	public static void openInternal(final Context context, final WebViewOptions options, final Class<?> clazz) {
		final Intent intent = new Intent(context, clazz);

		String title = options.getTitle();
		initIntent(options, intent, StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title);

		context.startActivity(intent);
	}

	/**
	 * Single list of extra keys that the getters below read back, with defaults of false for
	 * SHOW_MENU, SHOW_SHARE and SHOW_NAVIGATION, true for SHOW_URL_TITLE and 0 for FORM_TYPE.
	 * MEDICAL_RECORD is read back with getParcelableExtra.
	 */
	private static void initIntent(WebViewOptions options, Intent intent, String title) {
		intent.putExtra("URL", options.getURL());
		intent.putExtra("TITLE", title);
		intent.putExtra("SHOW_SHARE", options.getShouldShowSocialShare());
		intent.putExtra("SHOW_MENU", options.getShouldShowMenu());
		intent.putExtra("SHOW_NAVIGATION", options.getShouldShowNavigation());
		intent.putExtra("DATA", options.getData());
		intent.putExtra("source_page", options.getSource());
		intent.putExtra("SHOW_URL_TITLE", options.isShouldShowUrlTitle());
		intent.putExtra("FORM_TYPE", options.getFormType());
		intent.putExtra("MEDICAL_RECORD", options.getMedicalRecord());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * overridePendingTransition follows startActivity so it applies to this launch; finish plays
	 * the reverse pair when IS_ANIMATION is set.
	 */
	public static void openInternalWithAnimation(final Activity activity, final WebViewOptions options) {
		final Intent intent = new Intent(activity, WebViewActivity.class);

		String title = options.getTitle();
		initIntent(options, intent, StringUtils.isBlank(title) ? activity.getString(R.string.app_name) : title);
		intent.putExtra(IS_ANIMATION, true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.down_show, R.anim.alpha_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Assigned before the helpers run because getTitleText uses it for the fallback title.
		context = this;
		// initView must come first, since the later calls use its views. showNavigation runs after
		// initHandler, so its back-or-finish listener replaces the finish-only one set there.
		initView();
		initClickListener();
		setViewData();
		initHandler();

		if (shouldShowMenu()) {
			showMenu();
		}

		if (shouldShowSocialShare()) {
			showSocialShare();
		}

		if (shouldShowNavigation()) {
			showNavigation();
		}
		isAnimation = getIntent().getBooleanExtra(IS_ANIMATION, false);
	}

	@Override
	protected void onPause() {
		// Suspends the page's processing before the activity itself pauses; onResume restores it
		// in the reverse order.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	private void initClickListener() {
		saveForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.saveToMedical();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void setViewData() {
		// The loaded URL carries the session token, while getUrl, used for sharing and saving,
		// returns the raw URL.
		String url = getSessionKeyUrl();
		webView.loadUrl(url);
		JSHookAop.loadUrl(webView, url);
		// The TITLE extra is parsed as HTML, so markup in it renders as formatting.
		webViewTitle.setText(Html.fromHtml(getTitleText()));

	}

	private void showSocialShare() {
		socialShare.setVisibility(View.VISIBLE);
	}

	private void showMenu() {
		menuTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Back steps through WebView history and closes the screen only when no history is left;
	 * onPageFinished can later replace this listener through showCloseBtn.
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

	/**
	 * Both right-side controls start hidden; onCreate and initSaveFormView reveal them depending
	 * on the extras.
	 */
	private void initTitleBar() {
		back = (LinearLayout) findViewById(R.id.back_title_back);
		TextView leftText = (TextView) findViewById(R.id.back_title_left_text);
		webViewTitle = (TextView) findViewById(R.id.back_title_title);
		menuTextView = (ImageView) findViewById(R.id.back_title_right_img);
		menuTextView.setImageResource(R.drawable.title_bar_record_detail_more_btn);
		saveForm = (TextView) findViewById(R.id.back_title_right_text);

		saveForm.setVisibility(View.GONE);
		menuTextView.setVisibility(View.GONE);
	}

	private void initView() {
		initTitleBar();
		initSaveFormView();
		socialShare = (ImageView) findViewById(R.id.social_share);
		webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
		// The WebView is built in code and added to the container, and onDestroy releases it
		// explicitly.
		webView = new WebView(this);
		webViewContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		configWebView();
	}

	private void initSaveFormView() {
		// The worker thread in saveToMedical posts this through handler, so the button text
		// changes on the main thread after saving.
		runnable = () -> setSaveFormViewText();
		// Only form type 2 with an attached record shows the button, but setSaveFormViewText still
		// runs for every page.
		if (getFormType() == 2 && getMedicalRecord() != null) {
			saveForm.setVisibility(View.VISIBLE);
		}
		setSaveFormViewText();
	}

	/**
	 * If the URL is already an active attachment of the record, the button says saved, turns grey
	 * and is disabled; otherwise it offers saving. The else branch leaves the text colour as it
	 * is.
	 */
	private void setSaveFormViewText() {
		if (getIsFormUrl()) {
			saveForm.setText(R.string.saved);
			saveForm.setTextColor(getResources().getColor(R.color.darkgrey));
			saveForm.setEnabled(false);
		} else {
			saveForm.setText(R.string.save_to_medical);
			saveForm.setEnabled(true);
		}
	}

	/**
	 * Created as the activity is constructed on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;

	/**
	 * Back finishes the screen, the menu opens the popup helper over this WebView, and share
	 * passes the title text and the raw URL to the share helper.
	 */
	private void initHandler() {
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
				WebViewMenuHelper.showPopupWindow(WebViewActivity.this, null, webView);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		socialShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.doUmengShare(WebViewActivity.this, WebViewActivity.this.getString(R.string.more_title_share), getTitleText(), getUrl(), null, new ShareListener());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Once a finished page has history behind it, back closes the screen instead of stepping back.
	 */
	protected void showCloseBtn() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * initIntent already substitutes the app name for a blank title, so this fallback covers
	 * intents built in other ways.
	 */
	protected String getTitleText() {
		String title = getIntent().getStringExtra("TITLE");
		if (StringUtil.isBlank(title)) {
			return context.getString(R.string.app_name);
		}
		return title;
	}

	/**
	 * 社交化分享的描述
	 */
	protected String getShareDescription() {
		return getIntent().getStringExtra("share_description");
	}

	protected String getShareSharePic() {
		return getIntent().getStringExtra("share_pic");
	}

	/**
	 * Raw URL with spaces removed and no session token. It is stored as the attachment file path
	 * and compared in getIsFormUrl.
	 */
	protected String getUrl() {
		String url = getIntent().getStringExtra("URL");
		return StringUtils.deleteSpace(url);

	}

	/**
	 * Adds the user token as a sessionKey parameter unless one is already present or the page is a
	 * bundled asset. For example, page.html?id=3 becomes page.html?id=3&sessionKey=TOKEN and
	 * page.html becomes page.html?sessionKey=TOKEN; a blank URL gives an empty string.
	 */
	public String getSessionKeyUrl() {
		String url = getIntent().getStringExtra("URL");
		if (StringUtils.isBlank(url)) {
			return "";
		}

		if (url.contains("sessionKey=") || url.contains("android_asset/")) {
			return url;
		}
		url += (url.contains("?") ? "&" : "?") + "sessionKey=" + UserSystemUtil.getUserToken();
		return url;
	}

	private boolean shouldShowMenu() {
		return getIntent().getBooleanExtra("SHOW_MENU", false);
	}

	private boolean shouldShowSocialShare() {
		return getIntent().getBooleanExtra("SHOW_SHARE", false);
	}

	private boolean shouldShowNavigation() {
		return getIntent().getBooleanExtra("SHOW_NAVIGATION", false);
	}

	/**
	 * Defaults to true, unlike the other display flags.
	 */
	private boolean shouldShowUrlTitle() {
		return getIntent().getBooleanExtra("SHOW_URL_TITLE", true);
	}

	private int getFormType() {
		return getIntent().getIntExtra("FORM_TYPE", 0);
	}

	private MedicalRecord getMedicalRecord() {
		return getIntent().getParcelableExtra("MEDICAL_RECORD");
	}

	/**
	 * Runs from initView before any URL loads, so the settings, clients and download handler apply
	 * to the first page.
	 */
	private void configWebView() {
		if (webViewListener != null) {
			webViewListener.onBeforeConfigure();
		}
		//设置显示比例，要不显示的会很大
		webView.getSettings().setUseWideViewPort(true);
		//设置缩放模式
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String content, String mimeType, long contentLength) {
				// Only on that one API level does a download go straight to an external viewer;
				// elsewhere DownloadManager is tried, and any exception falls back to the viewer.
				if (Util.getCurrentAPIVersion() == Build.VERSION_CODES.GINGERBREAD_MR1) {
					downloadInSystemBrowser(url);
				} else {
					try {
						downloadInWebViewForAPI11(url, mimeType);
					} catch (Exception e) {
						LogUtil.w("WebViewActivity", "Download Manager is disabled.");
						downloadInSystemBrowser(url);
					}
				}
			}


		});
		// Cache mode is chosen once, from connectivity when the screen is created.
		if (NetworkUtils.noNetworkConnection()) {
			//LOAD_CACHE_ONLY 不使用网络，只读取本地缓存数据。
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			//LOAD_DEFAULT 根据HTTP头判断是否需要重新验证，如果需要就重新验证
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		//外部文件可以读取本地文件
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					SecurityUtil.setStartNewActivity(true);
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app can dial.
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				// Checked after each page, so the close behaviour starts on the first page that
				// has history behind it.
				if (WebViewActivity.this.webView.canGoBack()) {
					showCloseBtn();
				}

				if (webViewListener != null) {
					webViewListener.onPageLoadFinish();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastWrapper.showText("页面加载失败。" + description);
			}
		});
		chromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this));
		webView.setWebChromeClient(chromeClient);
	}

	private void downloadInWebViewForAPI11(String url, String mimeType) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Everything after the last slash becomes the name: files/report.pdf gives report.pdf, and
		// files/report.pdf?v=2 gives report.pdf?v=2.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		request.setTitle(fileName);
		request.setMimeType(mimeType);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saved to the public Downloads folder, with a notification that stays after the download
		// completes.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		dm.enqueue(request);
		ToastWrapper.showText(getString(R.string.web_view_start_download));
	}

	/**
	 * Hands the URL to whatever app views it, leaving the download to that app.
	 */
	private void downloadInSystemBrowser(String url) {
		SecurityUtil.setStartNewActivity(true);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so it replaces the default exit animation with the reverse of
		// the opening one.
		if (isAnimation) {
			this.overridePendingTransition(R.anim.alpha_in, R.anim.up_dismiss);
		}
	}

	public void setOnPageLoadFinishListener(OnWebViewListener webViewListener) {
		this.webViewListener = webViewListener;
	}

	private void saveToMedical() {
		// The dialog is shown on the main thread, and the database work then runs on a new thread;
		// updateMedicalResult dismisses the dialog.
		ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, this.getResources().getString(R.string.saving));

		new Thread(() -> {
			final String url = WebViewActivity.this.getUrl();
			// A blank URL skips every write, and the result passed on is whether the URL was
			// non-blank.
			if (StringUtils.isNotBlank(url)) {
				saveMedicalRecordAffix();
			}
			updateMedicalResult(StringUtils.isNotBlank(url));
			// Re-runs setSaveFormViewText on the main thread, so after a save the button switches
			// to its disabled saved state.
			handler.post(runnable);
		}).start();
	}


	/**
	 * Both branches dismiss the loading dialog; only the toast differs.
	 */
	private void updateMedicalResult(final boolean success) {
		this.runOnUiThread(() -> {
			if (success) {
				ProgressDialogWrapper.dismissLoading();
				ToastWrapper.showText(R.string.common_save_success);
			} else {
				ProgressDialogWrapper.dismissLoading();
				ToastWrapper.showText(R.string.common_save_fail);
			}
		});

	}

	/**
	 * Writes three linked rows. The first is an attachment whose path is the page URL, with file
	 * type form and status "1". The second links it to a newly generated event uid, and the third
	 * is a timeline event with that uid. Needs a non-null record, which the save button's
	 * visibility rule ensures.
	 */
	private void saveMedicalRecordAffix() {
		String medicalID = getMedicalRecord().getUid();
		String eventUid = SystemUtils.generateUUID();

		MedicalRecord_Affix medicalRecordAffix = new MedicalRecord_Affix();
		medicalRecordAffix.setTimetag("");
		medicalRecordAffix.setAttachtype("");
		medicalRecordAffix.setAttachtag("");
		medicalRecordAffix.setFiledescription("");
		medicalRecordAffix.setFilesize("");
		medicalRecordAffix.setFilepath(getUrl());
		medicalRecordAffix.setFiletype("form");
		medicalRecordAffix.setFiletitle(getTitleText());
		medicalRecordAffix.setTimelength("");
		medicalRecordAffix.setCreatetime(TimeUtil.gettimeYMDkkms());
		medicalRecordAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
		medicalRecordAffix.setUploadstatus("1");
		// getIsFormUrl checks for this "1" status to treat the page as already saved.
		medicalRecordAffix.setStatus("1");
		medicalRecordAffix.setMedicalrecorduid(medicalID);
		medicalRecordAffix.setUid(SystemUtils.generateUUID());
		medicalRecordAffix.setUserid(UserSystemUtil.getCurrentUserId());
		medicalRecordAffix.setAttachmentuploadstatus("1");
		medicalRecordAffix.setUploadstatus("0");

		// 保存到数据库
		MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecordAffix);

		//保存对应关系
		EventAttachR eventAttachR = new EventAttachR();
		eventAttachR.setMedicalrecorduid(medicalID);
		eventAttachR.setEventuid(eventUid);
		eventAttachR.setAttachuid(medicalRecordAffix.getUid());
		eventAttachR.setChanged();
		EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);

		ChartTimeline event = new ChartTimeline();
		event.setUid(eventUid);
		event.setMedicalrecorduid(medicalID);
		event.setItemcontent("");
		event.setItemtag("");
		event.setItemtype("");
		event.setItemnumorder("0");
		event.setChanged();
		// Inserts the timeline event only if findId finds no row with this uid.
		if (ChartTimelineDao.getInstance().findId(eventUid) == null) {
			ChartTimelineDao.getInstance().insertChartTimeline(event);
		}

		// 更新病例修改状态
		updateMedicalRecord(getMedicalRecord());
	}

	private void updateMedicalRecord(MedicalRecord medicalRecord) {
		// A null record is ignored.
		if (medicalRecord == null) {
			return;
		}

		new CaseViewModel(medicalRecord.getUid()).update(medicalRecord);
		MedicalRecordsEventBus.notifyRecordUpdated(medicalRecord.getUserID());
	}

	public interface OnWebViewListener {

		void onBeforeConfigure();

		void onPageLoadFinish();
	}

	/**
	 * Scans the record's attachments for one whose path equals getUrl and whose status is "1". It
	 * queries the database and is called on the main thread from setSaveFormViewText; with no
	 * record it returns false.
	 */
	public boolean getIsFormUrl() {
		MedicalRecord medicalRecord = getMedicalRecord();
		if (medicalRecord != null) {
			List<MedicalRecord_Affix> list = MedicalRecord_AffixDao.getInstance().loadAllAttachments(getMedicalRecord().getUid());
			if (list == null) {
				return false;
			}

			for (MedicalRecord_Affix mraffix : list) {
				if (mraffix.getFilepath().equals(getUrl())) {
					if ("1".equals(mraffix.getStatus())) {//此为已经加到病历
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity is torn down first, and then the WebView created in initView is released
		// through the shared helper.
		XSLWebViewActivity.destroyWebView(webView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result reaches the chrome client, whatever its request code.
		chromeClient.onChooseResult(requestCode, resultCode, intent);
	}


}
