package com.AlvaTor.Brower;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.AlvaTor.BaseActivity;
import com.AlvaTor.RUtil;

/**
 * In-app browser opened from pages (IntentToCommonActUtil.IntentToURLBrowerAct): title from
 * "param_title", address from "url"; back goes back in the page history, then closes.
 */
public class URLBrowerActivity extends BaseActivity {

	public static final String INTENT_TITLE = "param_title";
	public static final String INTENT_URL = "url";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		top_textview.setText(getIntent().getStringExtra(INTENT_TITLE));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(RUtil.getDrawableId(this, "common_navigate_back_btn"));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new mWebViewClient(this));
		mainlayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String url = getIntent().getStringExtra(INTENT_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK, getIntent());
			finish();
			overridePendingTransition(RUtil.getAnimId(this, "common_push_up_in"), RUtil.getAnimId(this, "common_push_up_out"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
