/*
 * Event with no data that MqttEventBus emits whenever MQTTHandler reports a lost connection.
 */
package com.obleren.mqtt.eventBus;

public class MqttDisconnectEvent {

    public MqttDisconnectEvent() {
    }
}
