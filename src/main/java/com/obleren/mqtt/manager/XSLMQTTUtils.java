/*
 * Static front end for the MQTT module: init creates one MQTTHandler with its own thread, and
 * connect, disconnect, subscribe and unsubscribe each become a Message handled in order on that
 * thread. Before init, every call does nothing and the queries return false. needReconnect records
 * whether the caller last asked to connect, so a returning network brings a reconnect only when no
 * disconnect came after that request.
 */
package com.obleren.mqtt.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Message;

import com.obleren.mqtt.MqttMessageArrived;

public class XSLMQTTUtils {

	private static MQTTHandler mHandler;

	/**
	 * Volatile because it is written on caller threads and read from the network callback.
	 */
	private static volatile boolean needReconnect = false;

	private static boolean networkCallbackRegistered = false;

	public static synchronized void init(Context context) {
		if (mHandler == null) {
			mHandler = MQTTHandler.getMQTTHandler(context);
		}
		// The callback is registered at most once, and only on API 21 and later; on older versions
		// nothing reconnects automatically when the network comes back.
		if (!networkCallbackRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			networkCallbackRegistered = true;
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkRequest networkRequest = new NetworkRequest.Builder().build();

			// onAvailable sends a connect only while needReconnect is set, and connect sets the
			// flag again.
			manager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
				@Override
				public void onLost(Network network) {
					super.onLost(network);
				}

				@Override
				public void onAvailable(Network network) {
					super.onAvailable(network);
					if (needReconnect) {
						XSLMQTTUtils.connect();
					}
				}
			});
		}
	}

	public static void connect() {
		if (mHandler != null) {
			needReconnect = true;
			Message message = Message.obtain();
			message.what = MQTTHandler.MSG_CONNECT;
			mHandler.sendMessage(message);
		}
	}

	public static void disconnect() {
		if (mHandler != null) {
			needReconnect = false;
			Message message = Message.obtain();
			message.what = MQTTHandler.MSG_DISCONNECT;
			mHandler.sendMessage(message);
		}
	}

	public static void subscribeToTopic(String topic, MqttMessageArrived messageArrived) {
		if (mHandler != null) {
			Message message = Message.obtain();
			message.what = MQTTHandler.MSG_SUBSCRIBE;
			message.obj = new MQTTHandler.SubcribeTopic(topic, messageArrived);
			mHandler.sendMessage(message);
		}
	}

	public static void unsubscribeToTopic(String topic) {
		if (mHandler != null) {
			Message message = Message.obtain();
			message.what = MQTTHandler.MSG_UNSUBSCRIBE;
			message.obj = topic;
			mHandler.sendMessage(message);
		}
	}

	public static boolean isConnected() {
		if (mHandler != null) {
			return mHandler.isConnected();
		}
		return false;
	}

	public static boolean isSubscribeTopic(String topic) {
		if (mHandler != null) {
			return mHandler.isSubscribeTopic(topic);
		}
		return false;
	}
}
