package com.welveza.seawater;

/**
 * The callbacks of the relay: a listener gets each message of the topic it subscribed to.
 */
public class Emitter {

    public interface Listener {
        void call(String topic, String body);
    }
}
