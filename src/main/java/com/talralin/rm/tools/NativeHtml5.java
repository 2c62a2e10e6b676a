/*
 * Exposes native functions to H5 pages in a WebView; its methods return JSON or status strings, or
 * post work to the hosting QLKRMMainActivity on its UI thread. getChannelInfo builds signed
 * channel data from ChannelInfoSP. When no server time is cached, it first starts a
 * RequestNetDataThread that is handed both the parser built around serverInfoBeanObj and
 * tempGetServerInfoHandler. When the handler runs, it reads the bean's code, may store the time,
 * and sets runFlag, which getChannelInfo polls before answering. App cache calls go to AppCacheDb,
 * and webToAppPage can open a new web view activity.
 */
package com.talralin.rm.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.talralin.rm.activity.QLKRMMainActivity;
import com.talralin.rm.bean.ServerInfoBean;
import com.talralin.rm.http.HttpUrlBean;
import com.talralin.rm.http.RequestNetDataThread;
import com.talralin.rm.http.RequestParametersBean;
import com.talralin.rm.localdata.db.AppCacheDb;
import com.talralin.rm.localdata.sp.ChannelInfoSP;
import com.talralin.rm.parse.Parse2ServerInfoBean;
import com.talralin.rm.parse.QLKrmJSONObject;
import com.talralin.rm.widget.MyToast;

import org.json.JSONObject;

/**
 * 原生能力插件（JavaScriptInterface），供H5端调用的原生接口。
 */
public class NativeHtml5 {

	/**
	 * Used as the Context for preferences, network checks and the database. Only when it is a
	 * QLKRMMainActivity are UI calls posted to it; any other context skips them.
	 */
	private Context context = null;
	/**
	 * Cleared while a server-time request is in flight and set again by the handler. It is
	 * volatile because getChannelInfo polls it on the JavaScript bridge thread while the handler
	 * writes it on its looper thread.
	 */
	private volatile boolean runFlag = true;
	private ServerInfoBean serverInfoBeanObj = new ServerInfoBean();
	/**
	 * The parser and the handler must share serverInfoBeanObj, since the handler reads its code
	 * after the request completes.
	 */
	private Parse2ServerInfoBean parse2ServerInfoBeanObj = new Parse2ServerInfoBean(serverInfoBeanObj); // 临时获取系统信息的对象
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * object, so handleMessage runs on that thread.
	 */
	private TempGetServerInfoHandler tempGetServerInfoHandler = new TempGetServerInfoHandler(); // 临时获取系统信息的句柄

	public NativeHtml5(Context context) {
		this.context = context;
	}

	/*
	 * 获取渠道信息
	 */
	private static int firstRun = 0;

	/**
	 * Returns channelId, doctorId, approveStatus, channelPatientId, serverTime and a sign over the
	 * first two plus the time, all as one JSON string for H5. It may first start a request for the
	 * server time.
	 */
	@JavascriptInterface
	public String getChannelInfo() {
		LogPrinter.debugInfo("getChannelInfo()调用开始了");
		String channelInfo = "";
		// 业务处理流程：
		JSONObject jsonObj = new JSONObject();
		String serverTime = null;
		serverTime = ChannelInfoSP.getServerTime(context);
		LogPrinter.debugInfo("getChannelInfo()调用开始了---serverTime：" + serverTime);

		// A missing time starts a fetch, and runFlag is cleared first so the loop below waits for
		// the handler instead of answering at once.
		if (null == serverTime || serverTime.trim().length() == 0) {

			runFlag = false;
			// 如果serverTime为空,联网发送获取服务器系统时间请求；
			String channelId = ChannelInfoSP.getChannelId(context);
			String doctorId = ChannelInfoSP.getDoctorId(context);
			// Signed with no time because none is known yet, so the signed string holds only
			// channelId and doctorId.
			String sign = CreateSignInfoUtil.getSignInputInfo(channelId, doctorId, null);

			RequestParametersBean reqParamsbObj = new RequestParametersBean();
			reqParamsbObj.setParams("channelId", channelId);
			reqParamsbObj.setParams("doctorId", doctorId);
			reqParamsbObj.setParams("sign", sign);

			// 发送请求
			String httpUrl = HttpUrlBean.GET_SERVICE_TIME;
			String reqInfoStr = reqParamsbObj.getReqInfoStr();
			// 发送请求前，判断是否有网络
			if (PhoneInfoUtil.isNetworkAvailable(context)) {
				LogPrinter.debugInfo("getChannelInfo()调用开始了---tempGetServerInfoHandler：" + tempGetServerInfoHandler);

				RequestNetDataThread tempAppThreadObj = new RequestNetDataThread(context, httpUrl, reqInfoStr,
						parse2ServerInfoBeanObj, tempGetServerInfoHandler);
				tempAppThreadObj.start();
				// 返回的数据由tempGetServerInfoHandler异步处理
			} else {
				// With no network, no request is started, so runFlag is restored at once and the
				// loop below does not wait.
				runFlag = true;
			}
		}

		// firstRun is static and shared by every instance. Only the first call in the process
		// takes the first branch and builds the JSON at once, even if a request was just started.
		// Later calls reach the runFlag check and build the JSON only after it is true.
		while (true) {

			if (firstRun == 0) {
				firstRun = 1;
				LogPrinter.debugInfo("getChannelInfo()调用开始了---第一次调用　firstRun：" + firstRun);
				try {
					String channelId = ChannelInfoSP.getChannelId(context);
					String doctorId = ChannelInfoSP.getDoctorId(context);
					String approveStatus = ChannelInfoSP.getDoctorApproveStatus(context);
					String channelPatientId = ChannelInfoSP.getChannelPatientId(context);
					// Read again rather than reusing the earlier value, so a time already stored
					// by the handler is included.
					serverTime = ChannelInfoSP.getServerTime(context);
					jsonObj.put("channelId", channelId);
					jsonObj.put("doctorId", doctorId);
					jsonObj.put("approveStatus", approveStatus);
					jsonObj.put("channelPatientId", channelPatientId);
					jsonObj.put("serverTime", serverTime);
					// With a blank time the signed string leaves out the serverTime pair, matching
					// the sign used for the time request.
					jsonObj.put("sign",
							CreateSignInfoUtil.getSignInputInfo(channelId, doctorId, serverTime));
					channelInfo = jsonObj.toString();
					LogPrinter.debugInfo("getChannelInfo()调用结束了，channelInfo:" + channelInfo);
				} catch (Exception e) {
					// A failure is only printed; channelInfo stays "" and the break still ends the
					// loop.
					e.printStackTrace();
				}
				break;

			}

			if (firstRun != 0) {
				// Set by the handler once the response is handled, or directly above when there
				// was no network.
				if (runFlag) {
					LogPrinter.debugInfo("getChannelInfo()调用开始了---runFlag：" + runFlag);
					try {
						String channelId = ChannelInfoSP.getChannelId(context);
						String doctorId = ChannelInfoSP.getDoctorId(context);
						String approveStatus = ChannelInfoSP.getDoctorApproveStatus(context);
						String channelPatientId = ChannelInfoSP.getChannelPatientId(context);
						serverTime = ChannelInfoSP.getServerTime(context);
						jsonObj.put("channelId", channelId);
						jsonObj.put("doctorId", doctorId);
						jsonObj.put("approveStatus", approveStatus);
						jsonObj.put("channelPatientId", channelPatientId);
						jsonObj.put("serverTime", serverTime);
						jsonObj.put("sign",
								CreateSignInfoUtil.getSignInputInfo(channelId, doctorId, serverTime));
						channelInfo = jsonObj.toString();
						LogPrinter.debugInfo("getChannelInfo()调用结束了，channelInfo:" + channelInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				} else {

					LogPrinter.debugInfo("getChannelInfo()调用开始了---else ---runFlag：" + runFlag);
					// Loops again with no delay until runFlag turns true.
					continue;
				}
			}
		}

		LogPrinter.debugInfo("getChannelInfo()调用　成功　完成了，channelInfo:" + channelInfo);
		return channelInfo;
	}

	/**
	 * 获取并接收H5端传递的返回的字符串信息，作为结果信息。原生端根据返回的信息进行操作。
	 * 
	 * @param rmResultInfo
	 *            渠道核心触发的业务操作所需信息。
	 */
	@JavascriptInterface
	public void setRMresultInfo(final String rmResultInfo) {
		// Hands the H5 result string to the activity's returnRMresultInfo on the UI thread; with
		// any other context only the log and toast happen.
		LogPrinter.debugInfo("setRMresultInfo()被调用了，rmResultInfo:" + rmResultInfo);
		MyToast.makeText(context, rmResultInfo, Toast.LENGTH_LONG);
		if (context != null && context instanceof QLKRMMainActivity) {
			((QLKRMMainActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((QLKRMMainActivity) context).returnRMresultInfo(rmResultInfo);
					LogPrinter.debugInfo("setRMresultInfo()被调用完成");
				}
			});
		}
	}

	/*
	 * 获取SDK平台系统信息
	 */
	@JavascriptInterface
	public String getSysInfo() {
		// Collects the platform name, OS release, model, the readTelephoneSerialNum value and the
		// network type into JSON; the result is "" if any step throws.
		String sysInfo = "";
		try {
			JSONObject jsonObj = new JSONObject();
			String platformName = "Android";
			String platformVersion = PhoneInfoUtil.getSysRelease(); // 获取操作系统的版本号
			String model = PhoneInfoUtil.getModel(); // 获取手机的型号
			String mac = PhoneInfoUtil.readTelephoneSerialNum(context);
			String netType = getNetType();
			jsonObj.put("platformName", platformName);
			jsonObj.put("platformVersion", platformVersion);
			jsonObj.put("model", model);
			jsonObj.put("mac", mac);
			jsonObj.put("netType", netType);
			sysInfo = jsonObj.toString();

			LogPrinter.debugInfo("getSysInfo()被调用了，sysInfo:" + sysInfo);
			MyToast.makeText(context, sysInfo, Toast.LENGTH_LONG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sysInfo;
	}

	/*
	 * 获取网络类型
	 */
	private String getNetType() {
		// "0" is the value when no network is available; otherwise the type comes from
		// PhoneInfoUtil.
		String netType = "0";
		boolean isNetAv = PhoneInfoUtil.isNetworkAvailable(context);
		if (isNetAv) {
			netType = PhoneInfoUtil.getAccessNetworkType(context);
		}
		return netType;
	}

	/*
	 * 获取应用版本号信息
	 */
	@JavascriptInterface
	public String getAppInfo() {
		// Name and version are fixed, so the JSON is the same on every call; it is "" only if
		// building it throws.
		String appInfo = "";
		try {
			JSONObject jsonObj = new JSONObject();
			String appName = "QLK_RM_SDK";
			String appVersion = "1.0.0";
			jsonObj.put("appName", appName);
			jsonObj.put("appVersion", appVersion);
			appInfo = jsonObj.toString();

			LogPrinter.debugInfo("getAppInfo()被调用了，appInfo:" + appInfo);
			MyToast.makeText(context, appInfo, Toast.LENGTH_LONG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/*
	 * H5端调用方法
	 */
	@JavascriptInterface
	public void appAlert(String jsonStr) {

	}

	/*
	 * 显示加载
	 */
	@JavascriptInterface
	public void startLoadView() {
		// showLoading touches views, so it is posted with runOnUiThread; this call returns before
		// the Runnable runs.
		MyToast.makeText(context, "startLoadView", Toast.LENGTH_LONG);
		if (context != null && context instanceof QLKRMMainActivity) {
			((QLKRMMainActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((QLKRMMainActivity) context).showLoading();
					LogPrinter.debugInfo("startLoadView()被调用完成");
				}
			});
		}

	}

	/*
	 * 显示加载结束
	 */
	@JavascriptInterface
	public void stopLoadView() {
		// Posted like startLoadView, so goneLoading runs later on the UI thread.
		MyToast.makeText(context, "stopLoadView", Toast.LENGTH_LONG);
		if (context != null && context instanceof QLKRMMainActivity) {
			((QLKRMMainActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((QLKRMMainActivity) context).goneLoading();
					LogPrinter.debugInfo("stopLoadView()被调用完成");
				}
			});
		}

	}

	/**
	 * 原生端设置页面标题标识接口
	 * 
	 * @param jsonStr
	 */
	@JavascriptInterface
	public void setPageTitle(String jsonStr) {

	}

	/**
	 * 原生端设置“分享”按钮标识接口
	 */
	@JavascriptInterface
	public void setShareButton(String jsonStr) {

	}

	// 设置页面缓存
	@JavascriptInterface
	public String setPageCache(String cacheInfo) {
		String processResult = "0";
		LogPrinter.debugInfo("setPageCache()被调用了，cacheInfo:" + cacheInfo);
		MyToast.makeText(context, cacheInfo, Toast.LENGTH_LONG);
		return processResult;
	}

	// 获取指定的key的数据
	@JavascriptInterface
	public String getPageCache(String key) {

		String value = "";
		LogPrinter.debugInfo("getPageCache()被调用了，cacheInfo:" + key);
		MyToast.makeText(context, key, Toast.LENGTH_LONG);
		return value;
	}

	// 在本地缓存中删除指定key的数据的接口实现
	@JavascriptInterface
	public String removePageCache(String key) {
		return "0";
	}

	// 清除所有本地缓存中数据的接口实现
	@JavascriptInterface
	public String clearPageCache() {

		return "0";
	}

	/**
	 * 设置APP缓存
	 * 
	 * @param cacheInfo
	 *            key和value内容信息
	 * @return 数据库保存结果
	 */
	@JavascriptInterface
	public String setAppCache(String cacheInfo) {
		// Expects JSON with "key" and "value" fields and returns the status string AppCacheDb
		// gives for the save.
		LogPrinter.debugInfo("setAppCache()被调用了，cacheInfo:" + cacheInfo);
		MyToast.makeText(context, cacheInfo, Toast.LENGTH_LONG);
		// 业务处理流程：
		QLKrmJSONObject jsonObj = new QLKrmJSONObject(cacheInfo);
		String key = jsonObj.getString("key");
		String value = jsonObj.getString("value");

		String processResult = AppCacheDb.getInstance(context).saveAppCacheInfo(key, value);

		LogPrinter.debugInfo("setAppCache()被调用，processResult:" + processResult);
		return processResult;
	}

	// 获取指定的key的数据
	@JavascriptInterface
	public String getAppCache(String key) {
		LogPrinter.debugInfo("getAppCache()被调用了，key:" + key);
		MyToast.makeText(context, key, Toast.LENGTH_LONG);

		// 业务处理流程：
		String value = "";
		// Whatever AppCacheDb returns for the key is passed to H5 unchanged.
		value = AppCacheDb.getInstance(context).selectAppCacheInfo(key);
		LogPrinter.debugInfo("getAppCache()被调用了，value:" + value);
		return value;
	}

	// 在本地缓存中删除指定key的数据的接口实现
	@JavascriptInterface
	public String removeAppCache(String key) {
		// 业务处理流程：
		String processResult = AppCacheDb.getInstance(context).deleteAppCacheInfo(key);
		LogPrinter.debugInfo("removeAppCache()被调用，processResult:" + processResult);
		return processResult;
	}

	// 清除所有本地缓存中数据的接口实现
	@JavascriptInterface
	public String clearAppCache() {
		// 业务处理流程：
		String processResult = AppCacheDb.getInstance(context).clearAppCacheInfo();
		LogPrinter.debugInfo("clearAppCache()被调用，processResult:" + processResult);
		return processResult;
	}

	// 关闭本页
	@JavascriptInterface
	public void closeCurrentPage() {
		LogPrinter.debugInfo("closeCurrentPage()被调用");

		// Hides the soft keyboard from the focused view, when there is one, and then finishes the
		// activity, both on the UI thread. The null check covers the case where no view holds
		// focus.
		if (context != null && context instanceof QLKRMMainActivity) {
			((QLKRMMainActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 关闭输入法
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					View focusView = ((Activity) context).getCurrentFocus();
					if (focusView != null) {
						imm.hideSoftInputFromWindow(focusView.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					((QLKRMMainActivity) context).finish();
					LogPrinter.debugInfo("closeCurrentPage()被调用完成");
				}
			});
		}

	}

	/**
	 * These names are matched against the trimmed destinationPage field in webToAppPage.
	 */
	private final String destinationPage_qlkWeb = "qlkWeb"; // 打开原生跳转到H5页面
	private final String destinationPage_qlkSafari = "qlkSafari";// 打开手机浏览器
	private final String destinationPage_qlkHome = "qlkHome";// 打开应用主页
	private final String destinationPage_qlkOrCode = "qlkOrCode";// 打开扫描二维码
	private final String destinationPage_qlkAuthentication = "qlkAuthentication";// 打开认证页面
	private final String destinationPage_qlkDocterInfo = "qlkDocterInfo";// 打开个人资料页面
	private final String destinationPage_qlkWithdrawalRecord = "qlkWithdrawalRecord";// 打开提现记录页面
	private final String destinationPage_qlkTell = "qlkTell";// 打开电话
	private final String destinationPage_qlkWithdrawalDetail = "qlkWithdrawalDetail";// 转到提现详情页面
	private final String destinationPage_qlkInformation = "qlkInformation";// 转到资讯页面
	private final String destinationPage_qlkBillDetail = "qlkBillDetail";// 转到账单详情页面
	private final String destinationPage_qlkMyDrug = "qlkMyDrug";// 转到我的药品页面
	private final String destinationPage_qlkChatDetail = "qlkChatDetail";// 开去会话列表页面

	/*
	 * H5跳转到原生页面，目前只处理qlkWeb
	 */
	@JavascriptInterface
	public void webToAppPage(String destinationPageInfo) {
		// Reads the "destinationPage" field and compares it with the names above. For qlkWeb,
		// params.url is copied to a final local so the UI-thread Runnable can pass it to
		// createNewWebViewActivity.
		LogPrinter.debugInfo("webToAppPage()被调用，destinationPageInfo:" + destinationPageInfo);
		QLKrmJSONObject jsonObj = new QLKrmJSONObject(destinationPageInfo);
		String destinationPage = jsonObj.getString("destinationPage");
		// Trimmed so a padded value such as " qlkWeb " still matches.
		destinationPage = destinationPage.trim();

		if (destinationPage_qlkWeb.equals(destinationPage)) {
			// 业务处理流程：
			QLKrmJSONObject paramsobj = jsonObj.getJSONObject("params");
			final String params = paramsobj.getString("url");
			if (context != null && context instanceof QLKRMMainActivity) {
				((QLKRMMainActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((QLKRMMainActivity) context).createNewWebViewActivity(params);
						LogPrinter.debugInfo("webToAppPage()被调用完成");
					}
				});
			}
		} else if (destinationPage_qlkSafari.equals(destinationPage)) {

		} else if (destinationPage_qlkHome.equals(destinationPage)) {

		} else if (destinationPage_qlkOrCode.equals(destinationPage)) {

		} else if (destinationPage_qlkAuthentication.equals(destinationPage)) {

		} else if (destinationPage_qlkDocterInfo.equals(destinationPage)) {

		} else if (destinationPage_qlkWithdrawalRecord.equals(destinationPage)) {

		} else if (destinationPage_qlkTell.equals(destinationPage)) {
			// 打开电话
		} else if (destinationPage_qlkWithdrawalDetail.equals(destinationPage)) {
			// 转到提现详情页面
		} else if (destinationPage_qlkInformation.equals(destinationPage)) {
			// 转到资讯页面
		} else if (destinationPage_qlkBillDetail.equals(destinationPage)) {
			// 转到账单详情页面
		} else if (destinationPage_qlkMyDrug.equals(destinationPage)) {
			// 转到我的药品页面
		} else if (destinationPage_qlkChatDetail.equals(destinationPage)) {
			// 转到会话列表页面
		}
		LogPrinter.debugInfo("webToAppPage()被调用完成");
	}

	/**
	 * Runs when RequestNetDataThread posts a message. Code "0" stores the server time from the
	 * shared bean, "1" shows a request-error toast, and any other code shows a network toast.
	 */
	private class TempGetServerInfoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			LogPrinter.debugInfo("TempGetServerInfoHandler 回调");
			String code = serverInfoBeanObj.getCode();
			if ("0".equals(code)) {
				ChannelInfoSP.setServerTime(context, serverInfoBeanObj);
			} else if ("1".equals(code)) {
				Toast.makeText(context, "获取服务器系统信息接口：业务请求异常", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "网络不给力，请检查", Toast.LENGTH_LONG).show();
			}
			// Set after all three outcomes, so a failed request still releases a waiting
			// getChannelInfo call. Since no time is stored on failure, the next getChannelInfo
			// call requests it again.
			runFlag = true;

		}
	}

}
