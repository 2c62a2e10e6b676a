/*
 * Shows a doctor licence verification web page in a WebView and bridges it to native code. The
 * page calls native actions through a JavaScript object: picking a hospital from a dialog, whose
 * answer is pushed back by calling a page script, and launching the camera. File inputs on the
 * page go through the inner chrome client, which parks the WebView's callback in a shared field
 * and opens an image chooser; onActivityResult then hands the picked URI back and clears the
 * field. Back navigation returns the launch intent as the result.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.AlvaTor.LoadSysSoft;
import com.TeldeRex.DialogWidget.DialogEventValueCallBack;
import com.TeldeRex.DialogWidget.HospitalShowDialog;

/**
 * 
 * 医生执业证认证
 * 
 */
public class DoctorLicenceAuthActivity extends UserManageBaseActivity implements
		View.OnClickListener {
	private WebView webView;
	/**
	 * Set only by an openFileChooser overload and read once in onActivityResult; null means no
	 * file request is pending.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code sent with the chooser and matched in onActivityResult to recognise its reply.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;

	private Context mcontext;
	private Intent homeIntent;

	/**
	 * Filled by loadCameraAction with the path handed to the camera.
	 */
	private String picturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs after this call and uses the inherited top_textview, leftButton and
		// mainlayout.
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		homeIntent = getIntent();
		initView();
	}

	private void initView() {
		top_textview.setText(R.string.DoctorLicenceAuthActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mainlayout.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.canGoBack();
		webView.setVerticalScrollBarEnabled(true);
		String testUrl = "http://www.docauth.example/testimgupload/doctest_notios.html";
		webView.loadUrl(testUrl);
		// The constructor ignores its second argument, which is still null here; mUploadMessage is
		// filled later by openFileChooser.
		webView.setWebChromeClient(new WebChromeClient(this, mUploadMessage));

		// webView交互JS接口类
		Object js = new Object() {
			@JavascriptInterface
			public void getHospitalAction(final String viewCode) {
				// 设置选择医院
				new HospitalShowDialog(mcontext,
						new DialogEventValueCallBack(viewCode) {
							@Override
							public void getEventCallBackValue(String callBackData) {
								final String value = callBackData;
								// loadUrl is posted to the UI thread; the value is spliced into a
								// quoted script argument, so a result X runs
								// setChooseHospital('X').
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:setChooseHospital('"
												+ value + "')");
									}
								});
							}
						}).show();
			}

			@JavascriptInterface
			public void loadCameraAction() {
				LoadSysSoft loadSys = new LoadSysSoft();
				// The path is stored on the activity before the camera starts so it stays
				// available once the capture returns.
				picturePath = loadSys.getPicFilePath();
				loadSys.getImageFromCamera(mcontext, picturePath);
			}
		};

		webView.addJavascriptInterface(js, "getDoctorLicenceJS");
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * 返回，设置返回的对象
	 */
	private void FinishActivity() {
		// The launch intent is returned unchanged with RESULT_OK, then the exit transition runs
		// after finish.
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, so a held key does not finish repeatedly; false is
		// returned in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			FinishActivity();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A reply with no pending callback is dropped.
			if (null == mUploadMessage)
				return;
			Uri result = null;
			// A cancelled or empty pick delivers null, so the page still gets an answer.
			if (data != null && resultCode == RESULT_OK)
				result = data.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so each stored callback receives exactly one value.
			mUploadMessage = null;
		}
	}

	/**
	 * The three openFileChooser overloads differ only in arguments they ignore; each stores the
	 * callback in the outer field and opens a chooser limited to openable images.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		private Activity mActivity;

		public WebChromeClient(Activity activity, ValueCallback<Uri> uploadMsg) {
			// The chooser is started from this activity so its reply arrives in the outer
			// onActivityResult.
			mActivity = activity;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity
					.startActivityForResult(
							Intent.createChooser(
									i,
									getString(R.string.DoctorLicenceAuthActivity_openfilechooser)),
							FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity
					.startActivityForResult(
							Intent.createChooser(
									i,
									getString(R.string.DoctorLicenceAuthActivity_openfilechooser)),
							FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity
					.startActivityForResult(
							Intent.createChooser(
									i,
									getString(R.string.DoctorLicenceAuthActivity_openfilechooser)),
							FILECHOOSER_RESULTCODE);
		}
	}

}
