/*
 * Runs all MQTT work on one background looper thread: requests arrive as messages, are applied to
 * one XSLMQTTManager, and that manager's connection and message callbacks come back here.
 * topicCallBacks is the shared state, holding the listener for each subscribed topic so incoming
 * messages can be dispatched and every topic resubscribed after each reconnect. connectedCount
 * counts connect attempts since the last success and limits the retries scheduled after a failure
 * or a lost connection.
 */
package com.obleren.mqtt.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obleren.mqtt.MqttLog;
import com.obleren.mqtt.MqttMessageArrived;
import com.obleren.mqtt.eventBus.MqttEventBus;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTHandler extends Handler implements XSLMQTTManagerCallback {

	private static final String TAG = "MQTTHandler";

	/**
	 * Retries stop once connectedCount exceeds this, so at most three delayed retries follow a
	 * failed first attempt.
	 */
	public static final int MAX_CONNECT_COUNT = 3;

	public static final int MSG_CONNECT = 1;

	public static final int MSG_DISCONNECT = 2;

	public static final int MSG_SUBSCRIBE = 3;

	public static final int MSG_UNSUBSCRIBE = 4;

	private final XSLMQTTManager xslmqttManager;

	private final ConcurrentHashMap<String, MqttMessageArrived> topicCallBacks = new ConcurrentHashMap<>();

	/**
	 * Reset to zero on each successful connect, and raised by each MQTTConnect that finds the
	 * client disconnected, even when a missing network stops the attempt inside
	 * doClientConnection.
	 */
	private int connectedCount = 0;

	private MQTTHandler(Looper looper, Context context) {
		super(looper);
		xslmqttManager = new XSLMQTTManager(context, this);
	}

	/**
	 * Each call starts a new thread and creates a new XSLMQTTManager; XSLMQTTUtils.init creates
	 * only one.
	 */
	public static MQTTHandler getMQTTHandler(Context context) {
		HandlerThread thread = new HandlerThread("MQTTThread");
		thread.start();
		return new MQTTHandler(thread.getLooper(), context);
	}

	@Override public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_CONNECT:
				MQTTConnect();
				break;
			case MSG_DISCONNECT:
				// Drops queued connects, pending retry runnables and subscribe or unsubscribe
				// requests not yet handled, so no queued retry reopens the connection after this
				// close.
				removeCallbacksAndMessages(null);
				MQTTDisconnect();
				break;
			case MSG_SUBSCRIBE:
				SubcribeTopic topic = (SubcribeTopic) msg.obj;
				// The callback is stored before subscribing, so if the client is not yet
				// connected, the topic is still subscribed by onConnectSuccess once the connection
				// this triggers succeeds. A second subscribe to the same topic replaces the
				// earlier callback.
				topicCallBacks.put(topic.getTopic(), topic.getMessageArrived());
				MQTTSubscribeToTopic(topic.getTopic());
				break;
			case MSG_UNSUBSCRIBE:
				MQTTUnsubscribeToTopic((String) msg.obj);
				break;
		}
		super.handleMessage(msg);
	}

	private void MQTTConnect() {
		// Drops other queued MSG_CONNECT requests; retry runnables scheduled with postDelayed are
		// not removed by this.
		removeMessages(MSG_CONNECT);
		if (xslmqttManager.isConnected()) return;
		xslmqttManager.doClientConnection();
		connectedCount++;
	}

	private void MQTTDisconnect() {
		topicCallBacks.clear();
		xslmqttManager.closeMQTT();
	}

	private void MQTTSubscribeToTopic(String topic) {
		if (xslmqttManager.isConnected()) {
			xslmqttManager.subscribeToTopic(topic);
		} else {
			// Only starts a connection; the topic itself is subscribed later from
			// onConnectSuccess, because its callback is already in topicCallBacks.
			MQTTConnect();
		}
	}

	private void MQTTUnsubscribeToTopic(String topic) {
		topicCallBacks.remove(topic);
		xslmqttManager.unSubscribeToTopic(topic);
	}

	public boolean isConnected() {
		try {
			if (xslmqttManager != null && xslmqttManager.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isSubscribeTopic(String topic) {
		// Null or empty topics are never reported as subscribed; otherwise the result is true only
		// when a callback is registered under exactly this string, which says nothing about
		// whether the broker accepted the subscription.
		if (TextUtils.isEmpty(topic)) return false;
		try {
			for (String t : topicCallBacks.keySet()) {
				if (t.equals(topic)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onConnectSuccess(IMqttToken asyncActionToken) {
		connectedCount = 0;
		// resubscribe every known topic after (re)connecting
		Iterator<String> keys = topicCallBacks.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each topic is posted to this handler's looper rather than subscribed directly, so
			// the work runs on the MQTT thread in order with other queued requests.
			post(() -> MQTTSubscribeToTopic(key));
		}
		MqttEventBus.notifyMQTTConnect();
		MqttLog.e(TAG, "connect-onSuccess");
	}

	@Override
	public void onConnectFailure(IMqttToken asyncActionToken, Throwable exception) {
		// The delay grows with the attempt count: after the first attempt (count 1) the retry
		// waits 10 s, then 20 s, then 30 s, and at count 4 retries stop.
		if (connectedCount <= MAX_CONNECT_COUNT && !xslmqttManager.isConnected()) {
			postDelayed(this::MQTTConnect, (connectedCount) * 10 * 1000);
		}
		MqttLog.e(TAG, "connect-onFailure-" + exception);
	}

	@Override
	public void connectionLost(Throwable cause) {
		MqttLog.e(TAG, "close-connectionLost-" + cause);
		// A null cause gets no retry. Otherwise the delay is (count + 1) times 10 s; count is 0
		// after a successful connect, so the first retry after a loss comes 10 s later.
		if (cause != null && connectedCount <= MAX_CONNECT_COUNT && !xslmqttManager.isConnected()) {
			postDelayed(this::MQTTConnect, (connectedCount + 1) * 10 * 1000);
		}
		MqttEventBus.notifyMQTTDisconnect();
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {

		// Payload bytes are decoded with the platform default charset.
		String msg = new String(message.getPayload());

		try {
			// The callback is looked up by the exact topic string the message arrived on, and an
			// exception it throws is caught so the message is still logged.
			MqttMessageArrived callBack = topicCallBacks.get(topic);
			if (callBack != null) {
				callBack.messageArrived(topic, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MqttLog.e(TAG, "messageArrived-" + topic + " " + message.getId() + "-" + msg);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		try {
			MqttLog.e(TAG, "deliveryComplete-" + token.getMessage().toString());
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public static class SubcribeTopic {
		private String topic;
		private MqttMessageArrived messageArrived;

		public SubcribeTopic(String topic, MqttMessageArrived messageArrived) {
			this.topic = topic;
			this.messageArrived = messageArrived;
		}

		public String getTopic() {
			return topic;
		}

		public void setTopic(String topic) {
			this.topic = topic;
		}

		public MqttMessageArrived getMessageArrived() {
			return messageArrived;
		}

		public void setMessageArrived(MqttMessageArrived messageArrived) {
			this.messageArrived = messageArrived;
		}
	}
}
