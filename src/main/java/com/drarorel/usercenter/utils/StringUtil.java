package com.drarorel.usercenter.utils;

/**
 * String checks of the user centre: empty means null or length 0, blank also counts whitespace
 * only.
 */
public class StringUtil {
    public static final String EMPTY_STRING = "";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
