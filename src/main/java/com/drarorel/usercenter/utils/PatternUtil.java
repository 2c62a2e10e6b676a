/*
 * Static validators that first reject input flagged by StringUtil.isEmpty, then test the whole
 * string against a regular expression or a length range.
 */
package com.drarorel.usercenter.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtil {

    /**
     * 验证任意字符串
     * 
     * @param pattern 正则表达式
     * @param str 需要验证的字符串
     * @return boolean
     */
    private static boolean checkStr(String pattern, String str) {
        // The pattern is compiled again on every call, and matches() requires the entire string to
        // fit, not just a substring.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 验证邮箱
     * 
     * @param str
     *            待验证的字符串
     * @return 如果是符合邮箱格式的字符串,返回<b>true</b>,否则为<b>false</b>
     */
    public static boolean checkEmail(String str) {
        if(StringUtil.isEmpty(str)){
            return false;
        }
        // \w covers letters, digits and underscore, and a dot-separated suffix is required. For
        // example, a_b.c@x-y.com matches, but a@b does not.
        String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return checkStr(pattern, str);
    }

    public static boolean checkTelPhone(String str) {
        if(StringUtil.isEmpty(str)){
            return false;
        }
        // Eleven digits in total: a 1, then 3, 4, 5, 7 or 8, then nine more digits. For example,
        // 13812345678 passes and 16012345678 fails.
        String pattern = "^[1][34578]\\d{9}$";
        return checkStr(pattern, str);
    }

    public static boolean checkTelPhoneLength(String str) {
        if(StringUtil.isEmpty(str)){
            return false;
        }
        String pattern = "^\\d{11}$";
        return checkStr(pattern, str);
    }

    public static boolean checkPassword(String str) {
        if(StringUtil.isEmpty(str)){
            return false;
        }
        // The lookaheads reject all-digit and all-letter strings, so 6 to 32 letters and digits
        // must be mixed. For example, abc123 passes, but abcdef and abc_123 fail.
        String pattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,32}$";
        return checkStr(pattern, str);
    }

    public static boolean checkPasswordLength(String str) {
        if(StringUtil.isEmpty(str)){
            return false;
        }
        // Counts UTF-16 chars and accepts any characters; only the 6 to 32 range is checked.
        int length = str.length();
        int minLength = 6;
        int maxLength = 32;
        return length >= minLength && length <= maxLength;
    }

    public static boolean checkTrueName(String str){
        if(StringUtil.isEmpty(str)||str.length()<=1){
            return false;
        }
        // Allows only characters from U+4E00 to U+9FA5. The length test above also requires at
        // least two of them.
        String pattern = "([\u4e00-\u9fa5])+";
        return  checkStr(pattern,str);
    }
}
