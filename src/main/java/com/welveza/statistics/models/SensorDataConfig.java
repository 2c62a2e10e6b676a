/*
 * Plain mutable holder for a debug mode and two URL strings; equality and hashing compare all
 * three fields.
 */
package com.welveza.statistics.models;

public class SensorDataConfig {

    /**
     * Named values for debugMode; setDebugMode accepts any string and does not check it against
     * them.
     */
    public final static String DEBUG_AND_TRACK = "debug_and_track";
    public final static String DEBUG_ONLY = "debug_only";
    public final static String DEBUG_OFF = "debug_off";

    private String debugMode;

    private String sAShareUrl;

    private String sAShareConfigUrl;

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getsAShareUrl() {
        return sAShareUrl;
    }

    public void setsAShareUrl(String sAShareUrl) {
        this.sAShareUrl = sAShareUrl;
    }

    public String getsAShareConfigUrl() {
        return sAShareConfigUrl;
    }

    public void setsAShareConfigUrl(String sAShareConfigUrl) {
        this.sAShareConfigUrl = sAShareConfigUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a base instance, even when all
        // fields match.
        if (o == null || getClass() != o.getClass()) return false;

        SensorDataConfig config = (SensorDataConfig) o;

        // Each field counts as equal when both sides are equal strings or both are null.
        if (sAShareConfigUrl != null ? !sAShareConfigUrl.equals(config.sAShareConfigUrl) : config.sAShareConfigUrl != null)
            return false;
        if (sAShareUrl != null ? !sAShareUrl.equals(config.sAShareUrl) : config.sAShareUrl != null)
            return false;
        return debugMode != null ? debugMode.equals(config.debugMode) : config.debugMode == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields in a fixed order (config URL, share URL, debug mode), using 0 for
        // null. Equal objects therefore hash alike; all-null fields give 0.
        int result = sAShareConfigUrl != null ? sAShareConfigUrl.hashCode() : 0;
        result = 31 * result + (sAShareUrl != null ? sAShareUrl.hashCode() : 0);
        result = 31 * result + (debugMode != null ? debugMode.hashCode() : 0);
        return result;
    }
}
