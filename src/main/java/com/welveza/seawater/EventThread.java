package com.welveza.seawater;

import com.welveza.seawater.util.OceanThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The relay's event thread: connect and reconnect run one after the other on it.
 */
public class EventThread {

    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(new OceanThreadFactory("SeaWaterEventThread"));

    public static void exec(Runnable task) {
        SERVICE.execute(task);
    }
}
