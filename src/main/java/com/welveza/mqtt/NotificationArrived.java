package com.welveza.mqtt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.messge.UserNotificationBean;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.utils.ShortcutBadgerUtil;
import com.welveza.utils.XslActivityManager;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.mqtt.MqttMessageArrived;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.eventBus.NotificationEventBus;

/**
 * Handles MQTT payloads shaped as {"event": ..., "data": ...} by event name. Unknown events are
 * ignored.
 */
public class NotificationArrived implements MqttMessageArrived {


  public static final String EVENT_USER_PASSWORD_UPDATE = "user/password/update";
  public static final String EVENT_USER_ACCOUNT_UPDATE = "user/account/update";
  public static final String EVENT_USER_ACCOUNT_MULTIPLE = "user/device/multiple";
  public static final String EVENT_USER_ACCOUNT_SIGNOUT = "user/account/signout";

  private Context context;

  public NotificationArrived(Context context) {
    this.context = context;
  }

  @Override
  public void messageArrived(String topicName, String message) {

    try {
      // Malformed JSON, or a missing "event" or "data" key, throws here. The outer catch then only
      // prints the stack trace.
      JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
      String event = jsonObject.get("event").getAsString();
      // Keeps data as raw JSON text so each branch can parse it into its own bean type.
      String data = jsonObject.get("data").toString();
      try {
        switch (event) {
          case "message/tag":
            ShortcutBadgerUtil.showUnReadNotificationMsg();
            break;
          case "message/new":
            NotificationEventBus.notifyNewNotification(new Gson().fromJson(data, NotificationBean.class));
            break;
          // All four account events share one handler, which shows an OK dialog that logs the user
          // out.
          case EVENT_USER_PASSWORD_UPDATE:
          case EVENT_USER_ACCOUNT_MULTIPLE:
          case EVENT_USER_ACCOUNT_UPDATE:
          case EVENT_USER_ACCOUNT_SIGNOUT:
            handleCommonType(event, data);
            break;
          default:
            break;
        }
      } catch (Exception e) {
        e.getMessage();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void handleCommonType(final String event, String data) {
    // A null deviceid or appName in data makes equals() throw below, and the inner catch drops the
    // event.
    UserNotificationBean notificationBean = new Gson().fromJson(data, UserNotificationBean.class);

    // 同一设备、同一应用发出的通知不提示（注销除外）
    if (notificationBean.getDeviceid().equals(UserCenterUtil.getSecurityId(context.getApplicationContext()))
        && notificationBean.getAppName().equals(PackageUtil.getAppName(context))
        && !event.equals(EVENT_USER_ACCOUNT_SIGNOUT)) {
      return;
    }
    // The dialog goes on whatever activity is in front. It is built through runOnUiThread because
    // Android views must be created on the main thread.
    final Activity act = XslActivityManager.getInstance().getCurrentActivity();
    act.runOnUiThread(() -> XAlert.create(act)
        .setHinteStyle("提示", notificationBean.getMessage(), context.getString(R.string.common_ok), new XAlertCallback() {
          @Override
          public void onRightButtonClick(String... string) {
            NewUserInfoSharedPreference.removeUserInfo(XslActivityManager.getInstance().getCurrentActivity());
            UserInfoSharedPreference.clearUserInfo(XslActivityManager.getInstance().getCurrentActivity());
            Util.beforeLogout(XslActivityManager.getInstance().getCurrentActivity());
            XslExecutors.singleThreadExecutor.shutdownNow();
            AccessControlActivity.start(XslActivityManager.getInstance().getCurrentActivity(), true);
            XslActivityManager.getInstance().finishActivityAll();
            Intent logoutIntent = new Intent("com.TeldeRex.logoutRegister");
            LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(logoutIntent);
          }

          @Override
          public void onLeftButtonClick() {

          }
        }).show());

  }

}
