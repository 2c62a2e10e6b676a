/*
 * Formats a count for display: values below 1000 as they are, 1000 to 9999 as thousands with one
 * decimal (1234 gives "1.2k"), and larger values as whole thousands plus "k+".
 */
package com.obleren.userinfoconfig.util;

import java.text.DecimalFormat;

public class NumUtils {

    public static String formatNum(int n){
        if (n<1000){
            return String.valueOf(n);
        }else if (n>=1000&&n<10000){
            return new DecimalFormat("0.0").format(n/1000f)+"k";
        }else {
            return new DecimalFormat("0").format(n/1000f)+"k+";
        }
    }
}
