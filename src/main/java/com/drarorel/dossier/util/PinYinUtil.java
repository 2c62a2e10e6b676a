/*
 * Converts Chinese text into pinyin strings. Each character is resolved by getPinYinForChar, which
 * returns every reading in lowercase without tones and passes characters outside the CJK range
 * through unchanged. The getJianPin path recursively combines the first letters of all readings of
 * each character, so characters with several readings multiply the variants. The getQuanPin path
 * uses each character's first reading. Public methods strip the "[重复]" marker, return "" on blank
 * input, and join variants with SPLIT_CHAR.
 */
package com.drarorel.dossier.util;

import com.drarorel.usercenter.utils.StringUtil;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

    public static final String SPLIT_CHAR = ",";

    /**
     * Uses pinyin4j's default format but keeps only the first letter of the first reading.
     * Characters with no reading, such as digits, are copied as they are, so "张3" gives "z3".
     */
    public static String getPinYinHeadChar(String str) {

        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            // 提取汉字的首字母
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * A single character returns all its readings joined by commas. Longer text returns one string
     * built from first readings, so "张三" gives "zhangsan".
     */
    public static String getQuanPin(String name) {
        name = name.replace("[重复]", "");
        if (StringUtils.isBlank(name)) {
            return "";
        }
        String[] arr = getQuanPin(name, 0);

        return Joiner.on(SPLIT_CHAR).join(arr);
    }

    public static String getLimitedQuanPin(String name) {
        String quanPin = getQuanPin(name);
        return getLimitedPinYin(quanPin);
    }

    /**
     * Keeps the first of possibly several comma-joined variants. Their order comes from a HashSet,
     * so which variant comes first is not defined.
     */
    public static String getLimitedJianPin(String name) {
        String quanPin = getJianPin(name);
        return getLimitedPinYin(quanPin);
    }

    public static String getLimitedPinYin(String pinYin) {

        if (StringUtil.isBlank(pinYin)) {
            return StringUtil.EMPTY_STRING;
        }

        // Example: "zs,zc" gives "zs"; text without a comma is returned whole.
        return pinYin.contains(SPLIT_CHAR) ? pinYin.substring(0, pinYin.indexOf(SPLIT_CHAR)) : pinYin;
    }

    /**
     * 获取最大的全拼拼音集合
     * 不支持复数拼音
     */
    public static String getQuanPinMax(String keyword, int limitCount) {
        // From ten characters on, it concatenates first readings directly without building
        // variants. Shorter text goes through getQuanPin, and at most limitCount variants are
        // joined.
        keyword = keyword.replace("[重复]", "");
        if (StringUtils.isBlank(keyword)) {
            return "";
        }

        if (keyword.length() >= 10) {
            String quanPin = "";
            for (char c : keyword.toCharArray()) {
                quanPin += getQuanPin(c + "", 0)[0];
            }
            return quanPin;
        }

        String[] arr = getQuanPin(keyword, 0);

        if (arr.length > limitCount) {
            String[] newArr = Arrays.copyOf(arr, limitCount);
            return Joiner.on(SPLIT_CHAR).join(newArr);

        } else {
            return Joiner.on(SPLIT_CHAR).join(arr);
        }
    }

    /**
     * 获取最大的简拼拼音集合
     */
    public static String getJianPinMax(String keyword, int limitCount) {
        // The ten-character cut-off bounds the variant count. Each character with several readings
        // multiplies it, so three characters with two readings each can already give eight.
        keyword = keyword.replace("[重复]", "");
        if (StringUtils.isBlank(keyword)) {
            return "";
        }
        if (keyword.length() >= 10) {
            String quanPin = "";
            for (char c : keyword.toCharArray()) {
                quanPin += getJianPin(c + "", 0)[0];
            }
            return quanPin;
        }
        String[] arr = getJianPin(keyword, 0);
        if (arr.length > limitCount) {
            String[] newArr = Arrays.copyOf(arr, limitCount);
            return Joiner.on(SPLIT_CHAR).join(newArr);
        } else {
            return Joiner.on(SPLIT_CHAR).join(arr);
        }
    }

    public static String getJianPin(String name) {
        name = name.replace("[重复]", "");
        if (StringUtils.isBlank(name)) {
            return "";
        }
        String[] arr = getJianPin(name, 0);
        return Joiner.on(SPLIT_CHAR).join(arr);
    }

    /**
     * The last character returns its own first letters. Each earlier character prefixes each of
     * its letters to each suffix from the rest. The HashSet drops duplicates, such as two readings
     * that start with the same letter. name must be non-empty, or charAt throws; the public
     * callers check this first.
     */
    private static String[] getJianPin(String name, int index) {
        if (index == name.length() - 1) {
            return getPinYinCapitalLetterForChar(name.charAt(index));
        } else {
            String[] py1 = getPinYinCapitalLetterForChar(name.charAt(index));
            String[] py2 = getJianPin(name, index + 1);
            Set<String> set = new HashSet<String>();
            for (String a : py1) {
                for (String b : py2) {
                    set.add(a + b);
                }
            }
            return set.toArray(new String[set.size()]);
        }
    }


    /**
     * Only the last-index branch can return several readings. Otherwise the whole name is rebuilt
     * from first readings, so the set holds one entry.
     */
    private static String[] getQuanPin(String name, int index) {
        if (index == name.length() - 1) {
            return getPinYinForChar(name.charAt(index));
        } else {
            Set<String> set = new HashSet<String>();

            char[] nameCharArray = name.toCharArray();

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < nameCharArray.length; i++) {
                String quanPin = getPinYinForChar(nameCharArray[i])[0];
                builder.append(quanPin);
            }
            set.add(builder.toString());

            return set.toArray(new String[set.size()]);
        }
    }

    private static String[] getPinYinCapitalLetterForChar(char item) {
        String[] preResult = getPinYinForChar(item);
        List<String> list = Lists.transform(Arrays.asList(preResult), getCapitalLetter());

        return list.toArray(new String[list.size()]);
    }

    private static Function<String,String> getCapitalLetter(){
        return new Function<String, String>() {
            @Override
            public String apply(String input) {
                if (StringUtils.isBlank(input)) {
                    return "";
                }
                return input.substring(0, 1);
            }
        };
    }

    /**
     * For a CJK character, a null pinyin4j result or a format exception falls back to an array
     * holding one empty string.
     */
    private static String[] getPinYinForChar(char item) {
        if (!Character.toString(item).matches("[\\u4E00-\\u9FA5]+")) {
            return new String[]{Character.toString(item)};
        }
        try {
            String[] preResult = PinyinHelper.toHanyuPinyinStringArray(item, defaultPinYinFormat());

            if (preResult != null) {
                return preResult;
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return new String[]{StringUtils.EMPTY_STRING};
    }

    /**
     * Lowercase, no tone marks or digits, and "v" in place of ü, so 绿 gives "lv".
     */
    private static HanyuPinyinOutputFormat defaultPinYinFormat() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        return format;
    }

}
