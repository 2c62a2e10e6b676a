/*
 * Event with no data that MqttEventBus emits after each successful MQTT connect.
 */
package com.obleren.mqtt.eventBus;

public class MqttConnectEvent {

    public MqttConnectEvent() {
    }
}
