/*
 * Static helpers that drive the shared XSLMQTTUtils client: init turns on MQTT logging and
 * initializes the client with the application instance, and start connects and then subscribes
 * only when a user is logged in. The subscription targets a per-user notification topic, so init
 * must run before start.
 */
package com.welveza.mqtt;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.PackageUtil;
import com.obleren.mqtt.MqttLog;
import com.obleren.mqtt.manager.XSLMQTTUtils;

public class MqttConnectionUtils {

  public static void init() {
    MqttLog.setIsLog(true);
    XSLMQTTUtils.init(XSLApplicationLike.getInstance());
  }

  public static void start() {
    if (!UserSystemUtil.hasUserLogin()) {
      return;
    }

    connect();
    subscribe();
  }

  public static void connect() {
    XSLMQTTUtils.connect();
  }

  public static void disConnect() {
    XSLMQTTUtils.disconnect();
  }

  public static void subscribe() {
    subscribeNotification();
  }

  public static void subscribeNotification() {
    // The topic has the form "/message/<app name>/default/<user id>/android", so each logged-in
    // user listens on a separate topic.
    String topic = "/message/" + PackageUtil.getAppName(XSLApplicationLike.getInstance()) + "/default/"
        + UserSystem.getUserId(XSLApplicationLike.getInstance()) + "/android";
    // Skipping a topic that is already subscribed means a repeated start adds no second
    // NotificationArrived listener.
    if (!XSLMQTTUtils.isSubscribeTopic(topic)) {
      XSLMQTTUtils.subscribeToTopic(topic, new NotificationArrived(XSLApplicationLike.getInstance()));
    }
  }
}
