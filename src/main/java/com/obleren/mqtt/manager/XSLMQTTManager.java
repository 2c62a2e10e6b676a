/*
 * Wraps one Paho MqttAndroidClient: builds it lazily from the device id, the app name and the
 * logged-in user's credentials, then connects, subscribes, unsubscribes, publishes and closes it,
 * and forwards every client event to a single XSLMQTTManagerCallback. Only the connect call
 * registers this object as the action listener, so onSuccess and onFailure here report connect
 * results; subscribe, unsubscribe and publish use their own listeners, which just log. closeMQTT
 * nulls the client, so the next doClientConnection builds a new one with whatever credentials are
 * current then.
 */
package com.obleren.mqtt.manager;

import android.content.Context;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.mqtt.MqttLog;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class XSLMQTTManager implements MqttCallback, IMqttActionListener {

	public static String TAG = "XSLMQTTManager";

	private final Context mContext;

	private MqttAndroidClient mqttAndroidClient;

	private MqttConnectOptions mqttConnectOptions;

	private XSLMQTTManagerCallback mCallback;

	public XSLMQTTManager(Context context, XSLMQTTManagerCallback callback) {
		// Only the application context is kept, so the manager does not hold an activity alive.
		this.mContext = context.getApplicationContext();
		this.mCallback = callback;
	}

    public boolean isConnected() {
        try {
        	if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

	private synchronized void buildMQTTClient() {
		try {
			String deviceId = DeviceUuidFactory.getDeviceUuid(mContext);
			String clientId = PackageUtil.getAppName(mContext);
			if (clientId.equals("demo"))
				clientId = "medclips_plus";
			// The client id has the form appName@deviceUuid, with the app name "demo" replaced by
			// a fixed name.
			String fullClientId = clientId + "@" + deviceId;

			// Credentials are read at build time, so a change of user only takes effect after
			// closeMQTT forces a rebuild.
			String xmbUsername = "user@" + UserSystem.getUserId(mContext);
			String xmbPin = UserSystem.getUserToken(mContext);

			mqttAndroidClient = new MqttAndroidClient(mContext, PropertyUtils.getXMBLongUrl(), fullClientId);

			mqttAndroidClient.setCallback(this);
			mqttConnectOptions = new MqttConnectOptions();
			// Connecting times out after 10 s, and the keep-alive interval is 30 s.
			mqttConnectOptions.setConnectionTimeout(10);
			mqttConnectOptions.setKeepAliveInterval(30);
			// A session that is not clean asks the broker to keep this client id's subscriptions
			// across reconnects.
			mqttConnectOptions.setCleanSession(false);
			mqttConnectOptions.setUserName(xmbUsername);
			mqttConnectOptions.setPassword(xmbPin.toCharArray());
		} catch (Exception e) {
			// Any failure leaves the client null, so the next doClientConnection tries to build it
			// again.
			mqttAndroidClient = null;
		}
	}

	public synchronized void doClientConnection() {

		// Without a network nothing is attempted and no listener fires, so MQTTHandler schedules
		// no retry; reconnecting then relies on the network callback in XSLMQTTUtils.
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			MqttLog.e(TAG, "无网络");
			return;
		}

		try {
			if (mqttAndroidClient == null) {
				buildMQTTClient();
			}

			// If building failed, the client is still null here, and the resulting
			// NullPointerException ends in the last catch, where it is only logged.
			if (!isConnected()) {
				// This object is the listener, so the outcome arrives in onSuccess or onFailure
				// below and goes to the callback as onConnectSuccess or onConnectFailure.
				mqttAndroidClient.connect(mqttConnectOptions, null, this);
				MqttLog.e(TAG, "mqttAndroidClient-connecting-" + mqttAndroidClient.getClientId());
			}
		} catch (MqttException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			MqttLog.e(TAG, "mqttAndroidClient-connecting-" + e.getMessage());
		}
	}

	public void subscribeToTopic(final String topic) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			MqttLog.e(TAG, "无网络");
			return;
		}
		try {
			// With a disconnected client this returns silently; topics are resubscribed from
			// MQTTHandler.onConnectSuccess after the next connect.
			if (mqttAndroidClient == null || !mqttAndroidClient.isConnected())
				return;
			// Subscribing starts with an unsubscribe of the same topic; both requests are
			// asynchronous and are sent in this order. QoS 0 delivers each message at most once.
			unSubscribeToTopic(topic);
			mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					MqttLog.e(TAG, "subscribe-" + topic + "-success");
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					MqttLog.e(TAG, "subscribe-" + topic + "-failed-" + exception);
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			MqttLog.e(TAG, "mqttAndroidClient-connecting-" + e.getMessage());
		}
	}

	public void unSubscribeToTopic(final String topic) {
		try {
			if (mqttAndroidClient == null|| !mqttAndroidClient.isConnected())
				return;
			// The context is passed as the token's user context, and the listener below does not
			// read it.
			mqttAndroidClient.unsubscribe(topic, mContext, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					MqttLog.e(TAG, "unsubscribe-" + topic + "-success");
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					MqttLog.e(TAG, "unsubscribe-" + topic + "-failed-" + exception);
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			MqttLog.e(TAG, "mqttAndroidClient-connecting-" + e.getMessage());
		}
	}

	/**
	 * Publishes msg to the topic named groupId without checking network or connection state; a
	 * MqttException from publish is swallowed, and delivery results are only logged.
	 */
	public void sendMQTT(String groupId, final String msg) {
		try {
			if (mqttAndroidClient == null)
				return;
			MqttMessage message = new MqttMessage();
			// The string is encoded with the platform default charset, matching how MQTTHandler
			// decodes incoming payloads.
			message.setPayload(msg.getBytes());
			mqttAndroidClient.publish(groupId, message, null, new IMqttActionListener() {
				@Override public void onSuccess(IMqttToken asyncActionToken) {
					MqttLog.e(TAG, "sendMQTT-success:" + msg);
				}

				@Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					MqttLog.e(TAG, "sendMQTT-failed:" + msg);
				}
			});
		} catch (MqttException e) {
		}
	}

	/**
	 * Unregisters the client's Android resources, waits 50 ms, then disconnects. An exception at
	 * any step leaves the field non-null, so the next doClientConnection calls connect on the old
	 * client instead of building a new one.
	 */
	public void closeMQTT() {
		if (mqttAndroidClient != null) {
			try {
				mqttAndroidClient.unregisterResources();
				Thread.sleep(50);
				mqttAndroidClient.disconnect();
				MqttLog.e(TAG, "closeMQTT-" + mqttAndroidClient.getClientId());
				mqttAndroidClient = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reached only for the connect request, since that is the only call that passes this object as
	 * its listener.
	 */
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		if (mCallback != null) {
			mCallback.onConnectSuccess(asyncActionToken);
		}
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		if (mCallback != null) {
			mCallback.onConnectFailure(asyncActionToken, exception);
		}
	}

	/**
	 * Paho MqttCallback events are passed straight through; with no callback set, they are
	 * dropped.
	 */
	@Override
	public void connectionLost(Throwable cause) {
		if (mCallback != null) {
			mCallback.connectionLost(cause);
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		if (mCallback != null) {
			mCallback.messageArrived(topic, message);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		if (mCallback != null) {
			mCallback.deliveryComplete(token);
		}
	}
}
