package com.drarorel.dossier.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers of the follow-up and reminder screens ("yyyy-MM-dd" unless a pattern is given). */
public class DateUtil {

    public static final String STANDARD_DATE_FORMAT = "yyyy-MM-dd";
    public static final String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The date the text stands for in the pattern, or null where it does not parse. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getTodayStr() {
        return formatDate(new Date(), STANDARD_DATE_FORMAT);
    }

    /** -1, 0 or 1 as the day of the first date lies before, on or after the day of the second. */
    public static int before(Date date, String day) {
        return before(formatDate(date, STANDARD_DATE_FORMAT), day);
    }

    public static int before(String first, String second) {
        Date a = parseDate(first, STANDARD_DATE_FORMAT);
        Date b = parseDate(second, STANDARD_DATE_FORMAT);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return Integer.signum(a.compareTo(b));
    }

    public static Date getDateOf(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        return calendar;
    }

    public static int getYear(Date date) {
        return calendarOf(date).get(Calendar.YEAR);
    }

    /** The month, zero-based (January is 0). */
    public static int getMonth(Date date) {
        return calendarOf(date).get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Date date) {
        return calendarOf(date).get(Calendar.DAY_OF_MONTH);
    }

    /** The month of a time in milliseconds, as "yyyy年MM月". */
    public static String getMonthStr(long timeMillis) {
        return formatDate(new Date(timeMillis), "yyyy年MM月");
    }

    public static String getWeekOfDate(Date date) {
        return WEEK_DAYS[calendarOf(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "yyyy年MM月dd日" to "yyyy-MM-dd"; text in another form comes back unchanged. */
    public static String convertToStandardDateFormat(String chineseDate) {
        Date date = parseDate(chineseDate, CHINESE_DATE_FORMAT);
        return date == null ? chineseDate : formatDate(date, STANDARD_DATE_FORMAT);
    }

    /** "yyyy-MM-dd" to "yyyy年MM月dd日"; text in another form comes back unchanged. */
    public static String convertToChineseDateFormat(String standardDate) {
        Date date = parseDate(standardDate, STANDARD_DATE_FORMAT);
        return date == null ? standardDate : formatDate(date, CHINESE_DATE_FORMAT);
    }

    public static boolean isToday(String day) {
        Date date = parseDate(day, STANDARD_DATE_FORMAT);
        return date != null && formatDate(date, STANDARD_DATE_FORMAT).equals(getTodayStr());
    }

    public static boolean isTomorrow(String day) {
        Date date = parseDate(day, STANDARD_DATE_FORMAT);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return date != null
                && formatDate(date, STANDARD_DATE_FORMAT).equals(formatDate(tomorrow.getTime(), STANDARD_DATE_FORMAT));
    }
}
