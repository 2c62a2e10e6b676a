/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds, discarding leftover
 * milliseconds.
 */
package io.pelvano.gopro.util;

public class TimeUtil {
    public static String getFormatHMS(long timeMS) {
        long totalSeconds = timeMS / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        // Hours are not wrapped at 24, so 90061000 ms gives "25:01:01".
        int hours = (int) (totalSeconds / 3600);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
