/*
 * HandlerThread subclass that only forwards both constructors; MQTTHandler.getMQTTHandler starts a
 * plain HandlerThread instead.
 */
package com.obleren.mqtt.manager;

import android.os.HandlerThread;

public class MQTTHandlerThread extends HandlerThread {
    public MQTTHandlerThread(String name) {
        super(name);
    }

    public MQTTHandlerThread(String name, int priority) {
        super(name, priority);
    }

}
