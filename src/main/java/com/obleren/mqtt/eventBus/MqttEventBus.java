/*
 * Process-wide RxJava event bus for MQTT connection state: MQTTHandler pushes connect and
 * disconnect events into one PublishSubject, and subscribers get a stream filtered by class
 * through eventsOfType. A PublishSubject replays nothing, so subscribers see only events emitted
 * after they subscribe, and onBackpressureBuffer holds events for slow consumers.
 */
package com.obleren.mqtt.eventBus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MqttEventBus {

    private final PublishSubject bus = PublishSubject.create();

    private final static MqttEventBus instance = new MqttEventBus();

    private MqttEventBus() {
    }

    static MqttEventBus getInstance() {
        return instance;
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventType) {
        return instance.bus.ofType(eventType).onBackpressureBuffer();
    }

    public static void notifyMQTTDisconnect() {
        instance.bus.onNext(new MqttDisconnectEvent());
    }

    public static void notifyMQTTConnect() {
        instance.bus.onNext(new MqttConnectEvent());
    }
}
