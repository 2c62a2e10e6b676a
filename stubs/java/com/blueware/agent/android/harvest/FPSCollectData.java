/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) frame-rate sample: time and frames
 * per second.
 */
package com.blueware.agent.android.harvest;

public class FPSCollectData {
    private final long time;
    private final long fps;

    public FPSCollectData(long time, long fps) {
        this.time = time;
        this.fps = fps;
    }

    public long getTime() {
        return time;
    }

    public long getFps() {
        return fps;
    }
}
