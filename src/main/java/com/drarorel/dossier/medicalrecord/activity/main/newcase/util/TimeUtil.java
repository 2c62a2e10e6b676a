package com.drarorel.dossier.medicalrecord.activity.main.newcase.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current-time strings in the formats the records store ("yyyy-MM-dd HH:mm:ss" for create and
 * update times, "yyyy-MM" for the month tags) and small date helpers.
 */
public class TimeUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String now(String pattern) {
        return format(pattern, new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the create/update time of records, tags and attachments. */
    public static String gettimeYMDkkms() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentFullTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    public static String getTimeYMD() {
        return now("yyyy-MM-dd");
    }

    public static String getTimeYM() {
        return now("yyyy-MM");
    }

    /** The hour of day, two digits. */
    public static String getTimeK() {
        return now("kk");
    }

    /** The minute, two digits. */
    public static String getTimem() {
        return now("mm");
    }

    /** The second, two digits. */
    public static String getTimes() {
        return now("ss");
    }

    /** Now as "HH:mm:ss". */
    public static String getTime() {
        return now("HH:mm:ss");
    }

    public static String getTimeYMDHMS(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String timeFormat(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }

    /** The time given to records without one, older than any real time when sorted. */
    public static String getNullTime() {
        return "1970-01-01 00:00:00";
    }

    /** True when the time "yyyy-MM-dd HH:mm" is later than now; false if it can't be read. */
    public static boolean isbigtime(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time);
            return date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** Whole days from {@code to} until {@code from}, counted by calendar day. */
    public static int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(from) - startOfDay(to)) / (double) DAY_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Seconds as "mm:ss", the clock of a recording; minutes go on past 59. */
    public static String sec2Time(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour up. */
    public static String secToTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * A stored time "yyyy-MM-dd HH:mm:ss" for a list: the time of day when it is today, the month
     * and day within this year, else the date. A string that can't be read is shown as it is.
     */
    public static String transformTimeDisplay(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            String today = getTimeYMD();
            if (format("yyyy-MM-dd", date).equals(today)) {
                return format("HH:mm", date);
            }
            if (format("yyyy", date).equals(today.substring(0, 4))) {
                return format("MM-dd", date);
            }
            return format("yyyy-MM-dd", date);
        } catch (ParseException e) {
            return time;
        }
    }
}
