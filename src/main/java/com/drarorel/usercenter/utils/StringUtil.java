package com.drarorel.usercenter.utils;

/**
 * String checks of the user centre. Only isEmpty so far: the other members that its callers use
 * (isNotBlank, isBlank, EMPTY_STRING) come with those callers.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
