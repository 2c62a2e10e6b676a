/*
 * Runs a web workspace inside a WebView for a calling app and can hand a result string back to it.
 * A caller starts it through launch with channel details. onCreate then saves those details to
 * local storage and chains two signed requests: it fetches the server time, then checks the
 * channel, and it loads the home page only when both report code "0". If the intent has no channel
 * details, it skips the requests and loads the URL passed under "loadUrl". Link clicks go through
 * loadNewWebUrl, which opens pages outside the home host in a fresh instance of this activity. A
 * timer empties the cached server time every five minutes while the activity lives.
 */
package com.talralin.rm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talralin.rm.R;
import com.talralin.rm.bean.ChannelInfoBean;
import com.talralin.rm.bean.CheckChannelInfoBean;
import com.talralin.rm.bean.ServerInfoBean;
import com.talralin.rm.constant.AppConfig;
import com.talralin.rm.http.HttpUrlBean;
import com.talralin.rm.http.RequestNetDataThread;
import com.talralin.rm.http.RequestParametersBean;
import com.talralin.rm.localdata.sp.ChannelInfoSP;
import com.talralin.rm.parse.Parse2CheckChannelInfoBean;
import com.talralin.rm.parse.Parse2ServerInfoBean;
import com.talralin.rm.tools.CreateSignInfoUtil;
import com.talralin.rm.tools.LogPrinter;
import com.talralin.rm.tools.NativeHtml5;
import com.talralin.rm.tools.PhoneInfoUtil;

import java.util.Timer;
import java.util.TimerTask;

public class QLKRMMainActivity extends Activity {

	/**
	 * Extra names: the channel bean arrives under channelInfo, and the result string goes back
	 * under rmResultInfo.
	 */
	public static final String INTENT_KEY_CHANNEL_INFO="channelInfo";
	public static final String INTENT_KEY_RMRESULT_INFO="rmResultInfo";
	/**
	 * A caller matches these in onActivityResult: launch starts with request code 7777, and
	 * returnRMresultInfo answers with result code 1.
	 */
	public static final int QLK_SDK_REQUEST_CODE=7777;//QLK SDK和调用方应用程序间的请求码
	public static final int QLK_SDK_RESULT_CODE=1;//QLK SDK和调用方应用程序间的响应码
	private boolean justLoadWebUrlFlag=false;//标志是只是加载web页面
	private String loadUrl="";//web页面加载的URL
	/**
	 * Static, so every instance shares it; getInitData resets it to the configured home page
	 * whenever channel details arrive.
	 */
	private static String homeURL=AppConfig.RM_WEB_HOME_PAGE_URL;
	private WebView webView_content;//web视图
	/**
	 * Each parser is built around its bean, and the matching handler reads the code from that same
	 * bean when it gets a message, so parser, bean and handler must stay paired.
	 */
	private ServerInfoBean serverInfoBeanObj=new ServerInfoBean();//获取服务器系统时间信息的bean对象
	private Parse2ServerInfoBean parse2ServerInfoBeanObj=new Parse2ServerInfoBean(serverInfoBeanObj);//解析服务器系统时间信息的bean对象
	private QLKRMMainActivity.GetServerInfoHandler getServerInfoHandler=new GetServerInfoHandler();//获取服务器系统时间信息处理Handler对象
	private CheckChannelInfoBean checkChannelInfoBeanObj=new CheckChannelInfoBean();//检测渠道信息的返回bean对象
	private Parse2CheckChannelInfoBean Parse2CheckChannelInfoBeanObj=new Parse2CheckChannelInfoBean(checkChannelInfoBeanObj);//检测渠道信息的解析bean对象
	private QLKRMMainActivity.CheckChannelInfoHandler checkChannelInfoHandler=new CheckChannelInfoHandler();//检测渠道信息处理handler对象
	
	private LinearLayout loading;
	private Timer timer;
	
	/**
	 * Starts the activity only when all five required channel fields are present and not blank;
	 * otherwise it shows a toast and starts nothing. appContext is cast to Activity, so passing an
	 * application context throws ClassCastException.
	 */
	public static void launch(Context appContext,ChannelInfoBean channelInfoBeanObj){
		Intent intent=new Intent(appContext,QLKRMMainActivity.class);
		
		 String signKey=channelInfoBeanObj.getSignKey();
		 String channelId=channelInfoBeanObj.getChannelId();
		 String doctorId=channelInfoBeanObj.getDoctorId();
		 String doctorApproveStatus=channelInfoBeanObj.getDoctorApproveStatus();
		 String channelPatientId=channelInfoBeanObj.getChannelPatientId();
		 if(!(checkValueInvalid(signKey)||checkValueInvalid(channelId)||checkValueInvalid(doctorId)||checkValueInvalid(doctorApproveStatus)||checkValueInvalid(channelPatientId))){
			 intent.putExtra(INTENT_KEY_CHANNEL_INFO, channelInfoBeanObj);
			((Activity)appContext).startActivityForResult(intent, QLK_SDK_REQUEST_CODE);
		  }else{
			  Toast.makeText(appContext, "渠道合作信息无效", Toast.LENGTH_LONG).show();
		 }
	}
	
	/**
	 * Sets the result string for the activity that started this one for result, then closes.
	 */
	public  void returnRMresultInfo(String rmResultInfo){
		Intent intent=new Intent();
		intent.putExtra(INTENT_KEY_RMRESULT_INFO, rmResultInfo);
		this.setResult(QLK_SDK_RESULT_CODE, intent);
		finish();
	}
	
	/**
	 * True for null, empty or all-whitespace values; for example "  " trims to length 0 and counts
	 * as invalid.
	 */
	private static boolean checkValueInvalid(String value){
		boolean flag=false;
		
		if(value==null||value.trim().length()==0){
			flag=true;
		}
		return flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qlkrm_main);
		
		timer = new Timer();
		 TimerTask task1=new TimerTask(){
				@Override
				public void run() {
					ChannelInfoSP.setServerTime(QLKRMMainActivity.this, "");
					LogPrinter.debugInfo("------清空本地SP中缓存的服务器系统时间信息");
				}};
		// The first run comes after five minutes and then repeats every five minutes, on the
		// timer's own thread. The stored server time is written again only when
		// GetServerInfoHandler gets a code "0" reply.
		timer.schedule(task1,1000*60*5,1000*60*5);//5分钟定时
		
		getInitData();
		findViews();
		setListener();
		processBiz();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the repeating task so it no longer runs after the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Channel details in the intent win: they are saved, and loadUrl is replaced by the home page
	 * even if a "loadUrl" extra was given. Without details, the activity only shows loadUrl and
	 * makes no requests.
	 */
	private void getInitData() {
		Intent intent=getIntent();
		String temploadUrl=intent.getStringExtra("loadUrl");
		if(temploadUrl!=null){
			loadUrl=temploadUrl;
		}
		
		ChannelInfoBean channelInfoBeanObj=(ChannelInfoBean) intent.getSerializableExtra(INTENT_KEY_CHANNEL_INFO);
		if(channelInfoBeanObj!=null){
			ChannelInfoSP.saveChannelInfo(QLKRMMainActivity.this, channelInfoBeanObj);
			homeURL=AppConfig.RM_WEB_HOME_PAGE_URL;
			loadUrl=homeURL;
			this.justLoadWebUrlFlag=false;
		}else{
			this.justLoadWebUrlFlag=true;
		}
		
		// Read after the save above, so a new launch signs with its own key; a plain-URL instance
		// signs with whatever key was stored last.
		CreateSignInfoUtil.signKey=ChannelInfoSP.getSignKey( QLKRMMainActivity.this);
	}

	private void findViews() {
		loading=(LinearLayout) findViewById(R.id.loading);
		webView_content=(WebView) findViewById(R.id.webView_content);
	}

	private void setListener() {
		// The empty listener makes the loading overlay clickable, so taps on it are consumed
		// instead of reaching the page underneath.
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		webView_content.setWebChromeClient(new WebChromeClient());
		webView_content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadNewWebUrl(url);
				// Returning true stops the WebView from following the link itself; loadNewWebUrl
				// decides whether the link opens here or in a new instance.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				goneLoading();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				goneLoading();
			}
		});
	}

	private void processBiz() {
		if(this.justLoadWebUrlFlag){
			loadWebPage();
		}else{
			getServerTime();
		}
	}

	/**
	 * First step of the launch chain. The sign covers only channelId and doctorId because no
	 * server time is known yet. With no network it shows a toast and closes without setting a
	 * result.
	 */
	private void getServerTime() {
		loading.setVisibility(View.VISIBLE);
		
		String channelId=ChannelInfoSP.getChannelId(this);
		String doctorId=ChannelInfoSP.getDoctorId(this);
		String sign=CreateSignInfoUtil.getSignInputInfo(channelId,doctorId,null);
		
		RequestParametersBean reqParamsbObj = new RequestParametersBean();
		reqParamsbObj.setParams("channelId", channelId);
		reqParamsbObj.setParams("doctorId",doctorId);
		reqParamsbObj.setParams("sign", sign);
		
		String httpUrl = HttpUrlBean.GET_SERVICE_TIME;
		String reqInfoStr = reqParamsbObj.getReqInfoStr();
		if (PhoneInfoUtil.isNetworkAvailable(this)) {
			new RequestNetDataThread(this, httpUrl, reqInfoStr,parse2ServerInfoBeanObj, getServerInfoHandler).start();
		} else {
			Toast.makeText(this,"无网络连接，请重新连接网络", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	
	/**
	 * Second step, run only after the server time was stored. It sends every cached channel and
	 * patient field, and the sign now includes that server time. Unlike getServerTime, it does not
	 * check the network first.
	 */
	private void checkChannelInfo() {
		loading.setVisibility(View.VISIBLE);
		
		RequestParametersBean reqParamsbObj = new RequestParametersBean();
		
		String channelId=ChannelInfoSP.getChannelId(this);
		String doctorId=ChannelInfoSP.getDoctorId(this);
		String doctorName=ChannelInfoSP.getDoctorName(this);
		String approveStatus=ChannelInfoSP.getDoctorApproveStatus(this);
		String doctortel=ChannelInfoSP.getDoctorTel(this);
		String channelPatientId=ChannelInfoSP.getChannelPatientId(this);
		String publicNo=ChannelInfoSP.getPublicNo(this);
		String qlkId=ChannelInfoSP.getPatientQlkId(this);
		String userName=ChannelInfoSP.getPatientName(this);
		String nickName=ChannelInfoSP.getPatientNickName(this);
		String phone=ChannelInfoSP.getPatientPhone(this);
		String headUrl=ChannelInfoSP.getPatientWeiXinHeadUrl(this);
		String cityId=ChannelInfoSP.getPatientCityId(this);
		String serverTime=ChannelInfoSP.getServerTime(this);
		
		String sign=CreateSignInfoUtil.getSignInputInfo(channelId, doctorId, serverTime);
		
		reqParamsbObj.setParams("channelId", channelId);
		reqParamsbObj.setParams("doctorId", doctorId);
		reqParamsbObj.setParams("doctorName", doctorName);
		reqParamsbObj.setParams("approveStatus", approveStatus);
		reqParamsbObj.setParams("doctortel", doctortel);
		reqParamsbObj.setParams("channelPatientId", channelPatientId);
		reqParamsbObj.setParams("publicNo", publicNo);
		reqParamsbObj.setParams("qlkId", qlkId);
		reqParamsbObj.setParams("userName", userName);
		reqParamsbObj.setParams("nickName", nickName);
		reqParamsbObj.setParams("phone", phone);
		reqParamsbObj.setParams("headUrl", headUrl);
		reqParamsbObj.setParams("cityId", cityId);
		reqParamsbObj.setParams("serverTime", serverTime);
		reqParamsbObj.setParams("sign", sign);
		

		String httpUrl = HttpUrlBean.CHECK_CHANNEL_INFO;
		String reqInfoStr = reqParamsbObj.getReqInfoStr();
		new RequestNetDataThread(this, httpUrl, reqInfoStr,	Parse2CheckChannelInfoBeanObj, checkChannelInfoHandler).start();
	}

	private void loadWebPage() {
		loading.setVisibility(View.VISIBLE);
		
		webView_content.setVerticalScrollBarEnabled(false);
		
		webView_content.getSettings().setJavaScriptEnabled(true);
		WebSettings webSettings = webView_content.getSettings();
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webView_content.loadUrl(loadUrl);	
	    // The bridge is attached only when the starting page passes isTrustedUrl; an external
	    // "loadUrl" passed to a new instance loads without it.
	    if (isTrustedUrl(loadUrl)) {
	    	webView_content.addJavascriptInterface(new NativeHtml5(this), "JSBridge");
	    }
	}

	/** The workspace's own site and the app's bundled pages get the JSBridge; any other page does not. */
	private static boolean isTrustedUrl(String url) {
		Uri home = Uri.parse(AppConfig.RM_WEB_HOME_PAGE_URL);
		Uri page = Uri.parse(url);
		if (url.startsWith("file:///android_asset/")) {
			return !url.contains("..");
		}
		// Otherwise both scheme and host must equal the home page's. An "http" page on the home
		// host fails when the home page uses "https", and a page with no scheme fails the equals
		// test.
		return home.getScheme().equals(page.getScheme()) && home.getHost().equals(page.getHost());
	}
	
	/**
	 * Steps back through the WebView history first and closes the activity only when there is
	 * nothing left to go back to.
	 */
	public void backProcess() {
		if (webView_content.canGoBack()) {
			webView_content.goBack();
		} else {
			closePage();
		}
	}
	
	private void closePage() {
		finish();
	}
	

	/**
	 * Code "0" moves on to loading the page. "1" shows an error but leaves the activity open with
	 * nothing loaded. Any other code, including null, is treated as a network failure and closes
	 * the activity.
	 */
	private  class CheckChannelInfoHandler extends Handler {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		loading.setVisibility(View.GONE);
	    		String code=checkChannelInfoBeanObj.getCode();
	    		if("0".equals(code)){
	    			loadWebPage();
	    		}else if("1".equals(code)){
	    			Toast.makeText(QLKRMMainActivity.this, "检查渠道信息接口：业务请求异常", Toast.LENGTH_LONG).show();
	    		}else {
	    			Toast.makeText(QLKRMMainActivity.this,"网络不给力，请检查", Toast.LENGTH_LONG).show();
	    			finish();
	    		}
	    	}
	    }
	  
	/**
	 * The server time reply gets the same three-way split. On "0" the time is stored before
	 * checkChannelInfo runs, because that request signs with the stored value.
	 */
	private class GetServerInfoHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		loading.setVisibility(View.GONE);
    		String code=serverInfoBeanObj.getCode();
    		if("0".equals(code)){
    			ChannelInfoSP.setServerTime(QLKRMMainActivity.this, serverInfoBeanObj);
    			checkChannelInfo();
    		}else if("1".equals(code)){
    			Toast.makeText(QLKRMMainActivity.this, "获取服务器系统信息接口：业务请求异常", Toast.LENGTH_LONG).show();
    		}else {
    			Toast.makeText(QLKRMMainActivity.this,"网络不给力，请检查~", Toast.LENGTH_LONG).show();
    			finish();
    		}
    	}
    }
	
	public void showLoading(){
		loading.setVisibility(View.VISIBLE);
	}
	
	public void goneLoading(){
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * loadUrl is not updated here, so the trust check always compares against the page this
	 * instance opened with.
	 */
	public void loadNewWebUrl(String newWebUrl){
		if (isTrustedUrl(loadUrl) && !isTrustedUrl(newWebUrl)) {
			// the bridged view shows no other page: that page opens in a window of its own, without the bridge
			createNewWebViewActivity(newWebUrl);
			return;
		}
		webView_content.loadUrl(newWebUrl);	
	}
	
	/**
	 * The new instance gets only "loadUrl" and no channel details, so getInitData puts it in plain
	 * page mode and it makes no requests.
	 */
	public void createNewWebViewActivity(String newWebUrl){
		Intent intent=new Intent(this,QLKRMMainActivity.class);
		intent.putExtra("loadUrl", newWebUrl);
		startActivity(intent);
	}
	

}
