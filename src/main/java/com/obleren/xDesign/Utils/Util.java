package com.obleren.xDesign.Utils;

public class Util {

    /** A count as shown in a header: below 1000 as is, else in thousands with one decimal ("1.2k"). */
    public static String intToKStr(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        int tenths = count / 100;
        return tenths % 10 == 0 ? (tenths / 10) + "k" : (tenths / 10) + "." + (tenths % 10) + "k";
    }
}
