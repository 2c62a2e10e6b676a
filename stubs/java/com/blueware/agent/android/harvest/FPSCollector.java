/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) frame-rate collector: keeps the
 * samples in memory; nothing is sent anywhere.
 */
package com.blueware.agent.android.harvest;

import java.util.ArrayList;
import java.util.List;

public class FPSCollector {
    private static final FPSCollector INSTANCE = new FPSCollector();
    private final List<FPSCollectData> samples = new ArrayList<>();

    public static FPSCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void addNewFPSCollectData(FPSCollectData data) {
        samples.add(data);
    }

    public synchronized List<FPSCollectData> getFPSCollectData() {
        return new ArrayList<>(samples);
    }
}
