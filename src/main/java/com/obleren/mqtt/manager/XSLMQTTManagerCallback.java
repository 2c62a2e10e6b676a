/*
 * Owner-side events of XSLMQTTManager: the connect outcome from its connect listener plus the Paho
 * MqttCallback events, each forwarded unchanged; MQTTHandler implements it.
 */
package com.obleren.mqtt.manager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface XSLMQTTManagerCallback {

	void onConnectSuccess(IMqttToken asyncActionToken);

	void onConnectFailure(IMqttToken asyncActionToken, Throwable exception);

	void connectionLost(Throwable cause);

	void messageArrived(String topic, MqttMessage message);

	void deliveryComplete(IMqttDeliveryToken token);
}
