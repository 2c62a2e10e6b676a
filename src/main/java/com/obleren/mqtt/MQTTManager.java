/*
 * Deprecated static entry points that pass each call unchanged to XSLMQTTUtils. connect ignores
 * its Context argument, and init must run first or the other calls do nothing.
 */
package com.obleren.mqtt;

import android.content.Context;

import com.obleren.mqtt.manager.XSLMQTTUtils;

public class MQTTManager {

	@Deprecated
	public static synchronized void init(Context context) {
		XSLMQTTUtils.init(context);
	}

	@Deprecated
	public static synchronized void connect(Context context) {
		XSLMQTTUtils.connect();
	}

	@Deprecated
	public static void disconnect() {
		XSLMQTTUtils.disconnect();
	}

	@Deprecated
	public static void subscribe(String topic, MqttMessageArrived messageArrived) {
		XSLMQTTUtils.subscribeToTopic(topic, messageArrived);
	}

	@Deprecated
	public static synchronized void unSubscribe(String topic) {
		XSLMQTTUtils.unsubscribeToTopic(topic);
	}
}
