/*
 * Represents a reminder interval in one unit (years, months, weeks or days) together with the same
 * interval counted in days. convertFromString parses a label such as "3月" into it, and toString
 * turns it back into a label using the largest positive unit.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import java.io.Serializable;

public class SolutionRemindFormDate implements Serializable {
    private int year; //年
    private int month; //月
    private int week;//周
    private int day;//日
    private int totalDays;//总天数

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    @Override
    public String toString() {
        // Checks units from largest down and shows only the first positive one. With nothing
        // positive it prints the day count, so an all-zero object prints "0天".
        if (year > 0) {
            return year + "年";
        } else if (month > 0) {
            return month + "月";
        } else if (week > 0) {
            return week + "周";
        } else {
            return day + "天";
        }
    }

    /**
     * Looks for 年, 月 and 周 in that order, then 日 or 天, and parses the text before the first match
     * as the number. Day totals use 365 per year, 31 per month and 7 per week, so "3月" gives month
     * 3 and totalDays 93. A unit found at index 0 is skipped like an absent one, and with no match
     * every field stays 0. A non-numeric prefix makes Integer.valueOf throw NumberFormatException.
     */
    public static SolutionRemindFormDate convertFromString(String string) {
        SolutionRemindFormDate obj = new SolutionRemindFormDate();
        int index = string.indexOf("年");
        if (index > 0) {
            int y = Integer.valueOf(string.substring(0, index));
            obj.setYear(y);
            obj.setTotalDays(y * 365);
            return obj;
        }
        index = string.indexOf("月");
        if (index > 0) {
            int y = Integer.valueOf(string.substring(0, index));
            obj.setMonth(y);
            obj.setTotalDays(y * 31);
            return obj;
        }
        index = string.indexOf("周");
        if (index > 0) {
            int y = Integer.valueOf(string.substring(0, index));
            obj.setWeek(y);
            obj.setTotalDays(y * 7);
            return obj;
        }
        index = string.indexOf("日");
        if (index < 0) {
            index = string.indexOf("天");
        }
        if (index > 0) {
            int y = Integer.valueOf(string.substring(0, index));
            obj.setDay(y);
            obj.setTotalDays(y);
        }
        return obj;
    }
}
