/*
 * Splits a millisecond duration into hours, minutes and seconds, dropping leftover milliseconds
 * and zero-padding each part; hours do not wrap, so 90,061,500 gives "25:01:01".
 */
package com.welveza.xslwebview.util;

public class TimeUtils {
    public static String getTimeHMS(long millisecond) {
        long hour = millisecond / (1000 * 60 * 60);
        long minute = (millisecond - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = (millisecond
                - hour * (1000 * 60 * 60)
                - minute * (1000 * 60))
                / 1000;
        String hh;
        String mi;
        String ss;
        hh = hour < 10 ? "0" + hour : String.valueOf(hour);
        mi = minute < 10 ? ":0" + minute : ":" + String.valueOf(minute);
        ss = second < 10 ? ":0" + second : ":" + String.valueOf(second);
        return (hh + mi + ss);
    }
}
