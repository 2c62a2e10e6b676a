/*
 * Listener given each text payload for a topic subscribed through XSLMQTTUtils.
 */
package com.obleren.mqtt;

public interface MqttMessageArrived {

    void messageArrived(String topic, String msg);
}
