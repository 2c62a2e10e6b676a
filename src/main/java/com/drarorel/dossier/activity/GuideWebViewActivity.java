/*
 * Shows a full-screen guide page from the app's bundled HTML assets in a WebView, then sends the
 * user on to the main screen. onCreate sets up the window and calls initView. initView reads the
 * optional "loding" extra and uses it to pick which asset to load. It also installs a
 * WebViewClient that turns any link tap into a move to SlidingActivity. The back image only closes
 * this activity.
 */
package com.drarorel.dossier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;

/**
 * 欢迎页 闪屏页
 */
public class GuideWebViewActivity extends Activity
{
	/**
	 * The url intent
	 */
	public static final String INTENT_URL = "url";
	/**
	 * The title intent
	 */
	public static final String INTENT_TITLE = "param_title";
	/**
	 * The source intent
	 */
	public static final String INTENT_SOURCE = "intentSource";
	// WebView
	private WebView webview;
	private TextView list_title_name;
	private ImageView sliding_img;
	private Context context;
	private WebViewClient insideWVC = null;
	private RelativeLayout relative_layout01; 
	private String loding;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		// setContentView comes after the window feature request above, because Android rejects
		// feature requests once content has been set.
		setContentView(R.layout.common_web_browser_main);
		context = this;
		initView();
	}

	/**
	 * Init view
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		relative_layout01 = (RelativeLayout) findViewById(R.id.relative_layout01); 
		// 判断是不是从登录页进来的
		loding = getIntent().getStringExtra("loding");
		// Any non-null value of the extra counts here: it hides the header layout and selects
		// indexBoth.html below instead of index.html.
		if(loding != null){
			relative_layout01.setVisibility(View.GONE);
		}
		list_title_name = (TextView)findViewById(R.id.list_title_name); 
		list_title_name.setText("新功能介绍");
		sliding_img = (ImageView)findViewById(R.id.sliding_img);
		sliding_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back_n));
		// 创建WebView，从本地文件中读取内容
		webview = (WebView) findViewById(R.id.common_web_main_web_context);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setJavaScriptEnabled(true);
		// 启用滚动条
		webview.setVerticalScrollBarEnabled(true);
		// 禁用缩放工具条
		webview.getSettings().setBuiltInZoomControls(false);
		// 使页面获取焦点
		webview.requestFocus();
		
		// 自定义的浏览器：点击任意链接即进入主界面
		insideWVC = new WebViewClient()
		{
			// Every navigation the page attempts, whatever its url, starts SlidingActivity and
			// closes this screen; returning true stops the WebView from loading that url itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Intent intent = new Intent(GuideWebViewActivity.this.context, SlidingActivity.class);
				startActivity(intent);
				GuideWebViewActivity.this.finish();
				return true;
			}

			// Load errors get no handling, so the WebView keeps whatever it managed to show.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
			}
		};
		webview.setWebViewClient(insideWVC);
		// 加载网页
		if(loding == null){
			webview.loadUrl("file:///android_asset/index.html");
		}else{
			webview.loadUrl("file:///android_asset/indexBoth.html");
		}
		sliding_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
