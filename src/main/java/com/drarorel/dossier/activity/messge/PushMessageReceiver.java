/*
 * Handles callbacks from the push SDK that this receiver extends. A successful bind stores the
 * user and channel ids as one comma-joined preference and starts a task that sends both. Unbind is
 * only logged, and the tag and pass-through message callbacks do nothing. A tapped notification is
 * routed by substring checks on its custom content: a feedback page in the in-app browser, the
 * local storage screen, an internal web link, or else the main screen with a message type.
 */
package com.drarorel.dossier.activity.messge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.AlvaTor.Brower.URLBrowerByTitleActivity;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.asynctask.BindBaiduDeviceTask;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.WebViewActivity;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；
 * onUnbind是stopWork接口的返回值回调
 */

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	private static final String TAG = PushMessageReceiver.class.getSimpleName();
	private Context context;

	@Override
	public void onBind(final Context context, int errorCode, final String appid, final String userId, final String channelId, final String requestId) {
		
		this.context = context;
		
		// The SDK debug mode follows the application's debuggable flag on every bind, and the ids
		// are logged only in that mode.
		if (XSLApplication.getInstance().isDebuggable()) {
			PushSettings.enableDebugMode(context, true);
			StringBuilder responseString = new StringBuilder();
			responseString.append("\r\n").append("百度推送绑定结果信息");
			responseString.append("\r\n").append("appId = ").append(appid);
			responseString.append("\r\n").append("baiduUserId = ").append(userId);
			responseString.append("\r\n").append("channelId = ").append(channelId);
			Log.i("BAIDU_PUSH", responseString.toString());
		} else {
			PushSettings.enableDebugMode(context, false);
			Log.i("BAIDU_PUSH", "Bind to baidu push service successfully");
		}
		
		// Only error code 0 saves and sends the ids. For example, userId "u1" and channelId "c9"
		// are stored as "u1,c9", and the task receives them as two separate strings.
		if (errorCode == 0) {
			String bindbaidudevice = userId + "," + channelId;
			MySharedPreferences.setBindBaiduDevice(context, bindbaidudevice);
			
			// Concatenating with "" turns a null id into the text "null" rather than passing null.
			new BindBaiduDeviceTask().execute(new String[] { "" + userId, "" + channelId });
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Blank custom content opens nothing and records no event.
		if(StringUtils.isBlank(customContentString)) {
			return;
		}

		// Both checks are plain substring matches on the raw content. Content that contains
		// "feedback" takes the first branch even if it also contains "RemoveAffix".
		boolean isFeedBackButton = customContentString.contains("feedback");
		boolean isNeedRemoveAffix = customContentString.contains("RemoveAffix");
		
		if (isFeedBackButton) {
			//跳转浏览内嵌网页——意见反馈
			CountlyAgent.onEvent(context, "UMpushviewdetail","产品反馈");
			String sessionkey = UserInfoShareprefrence.getInstance(context).getLocalSessionKey();

			Intent intent = new Intent();
			intent.setClass(context, URLBrowerByTitleActivity.class);
			// The context here is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
			// start one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("param_item","产品反馈");
			// The email parameter is added only when the stored email is non-empty after
			// Util.IsNull. Uri.encode escapes reserved characters, so "@" becomes "%40".
			if (Util.IsNull(UserInfoShareprefrence.getInstance(context).getEmail()).isEmpty()) {
				// The app version name is appended directly after AppUrls.FEEDBACK, followed by
				// the session key as a query parameter.
				intent.putExtra("URL", AppUrls.FEEDBACK+XSLApplication.appVersionInfo().versionName+"&sessionKey="+sessionkey);
			}else {
				intent.putExtra("URL", AppUrls.FEEDBACK+XSLApplication.appVersionInfo().versionName+"&sessionKey="+sessionkey+"&email="+Uri.encode(UserInfoShareprefrence.getInstance(context).getEmail()));
			}
			context.startActivity(intent);		
			
		} else if(isNeedRemoveAffix){
			/*
			 * 跳转相关页面
			 */
			CountlyAgent.onEvent(context, "UMpushviewdetail", "建议清除本地缓存");
			Intent intent = new Intent();
			intent.setClass(context, SdManageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
		
		else{
			//其他消息：有链接则打开链接，否则跳转主界面
			CustomPushMessageLink customPushMessageLink = CustomPushMessageLink
					.parse(customContentString);
			// Only content that parses into a link with a non-blank intent type is opened as a
			// link. Anything else falls through to the main screen.
			if (hasLink(customPushMessageLink)) {
				openLink(context, customPushMessageLink);
			} else {
				// The message type is both stored through Util.setMsgType and passed as the
				// "msgType" extra.
				String msgType = JsonShare.getBaiduMessage(customContentString);
				Util.setMsgType(msgType);

				Intent intent = new Intent();
				intent.setClass(context, SlidingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle data = new Bundle();
				data.putString("msgType", msgType);
				intent.putExtras(data);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Returns false for a null parse result or a blank intent type.
	 */
	private boolean hasLink(CustomPushMessageLink customPushMessageLink) {
		return customPushMessageLink != null
				&& StringUtils.isNotBlank(customPushMessageLink.getIntentType());
	}

    //只处理内嵌网页的跳转
	private void openLink(Context context, CustomPushMessageLink customPushMessageLink) {
		// The check is inverted in form: it matches when the intent type is a substring of
		// "URL_INNER", such as "URL_INNER" itself or "URL". Any other type opens nothing.
		if ("URL_INNER".contains(customPushMessageLink.getIntentType())) {
			WebViewOptions webViewOptions = new WebViewOptions();
			webViewOptions.setURL(customPushMessageLink.getParam());

			WebViewActivity.openInternal(context, webViewOptions);
		}
	}

}
