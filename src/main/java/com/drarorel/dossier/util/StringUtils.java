/*
 * Static string helpers: blank checks and trimming, substring and number parsing, Android text
 * spans for coloring and keyword highlighting, timestamp formatting through DateUtil, and
 * rewriting of image and form URLs. isNotBlank and isBlank treat null and whitespace-only text
 * alike. Several helpers return EMPTY_STRING, false or the input on such text instead of throwing.
 * No method keeps state of its own; DEFAULT_TIME_FORMAT and EMPTY_STRING are read by several of
 * them.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.drarorel.dossier.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringUtils {
    /** 默认时间格式 */
    public static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** 空字符串 */
    public static String EMPTY_STRING="";
    public static final String SPACE = " ";

    /**
     * 字符串中添加颜色
     * @param content 文本内容
     * @param intBeginIndex 起始位置
     * @param endBeginIndex 结束位置
     * @param color 颜色
     */
    public static  SpannableString colorString(String content, int intBeginIndex, int endBeginIndex, int color){

        // The span covers intBeginIndex up to but not including endBeginIndex. Both must lie
        // within content, or setSpan throws.
        SpannableString highlightResult=new SpannableString(content);
        highlightResult.setSpan(new ForegroundColorSpan(color), intBeginIndex, endBeginIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlightResult;
    }

    /** 判断字符串为空时 */
    public static Boolean isNullOrEmpty(String string){
        // Unlike isBlank, whitespace-only text counts as not empty here.
        if(string==null||string.length()<=0){
            return true;
        }
        return false;
    }

    /** 删除空格 */
    public static String deleteSpace(String text) {
        if (isBlank(text)) {
            return EMPTY_STRING;
        }
        // Removes spaces, carriage returns and line feeds; tabs and other whitespace stay.
        return text.replaceAll(" ", "").replaceAll("\r|\n","");
    }
    
    /** 删除反斜分 */
    public static String deleteBackslash(String text) {
        if (isBlank(text)) {
            return EMPTY_STRING;
        }
        // The Java literal "\\\\" is the regex \\, which matches one literal backslash.
        return text.replaceAll("\\\\", "");
    }
    
    /** 替换"为” */
    public static String formatQuotationMark(String text) {
        if (isBlank(text)) {
            return EMPTY_STRING;
        }
        return text.replaceAll("\"", "”");
    }

    public static boolean isNotBlank(final String text) {
        // trim strips all characters up to U+0020, so text made only of spaces, tabs or newlines
        // counts as blank.
        return text != null&&text.trim().length()>0;
    }

    public static boolean isBlank(final String text) {
        return !isNotBlank(text);
    }

    public static String nullSafeTrim(final String text) {
        if( isBlank(text) ){
            return EMPTY_STRING;
        }
        return text.trim();
    }

    /**
     * Returns "" when the separator is absent, not the whole text.
     */
    public static String substringBefore(final String text, final String separator){
        final int index=text.indexOf(separator);
        if(index==-1){
            return "";
        }
        final String substring=text.substring(0, index);
        return substring;
    }

    public static String substringAfter(final String text, final String separator){
        final int index=text.indexOf(separator);
        String substring="";
        if(index==-1){
            return substring;
        }
        // Example: substringAfter("k=v", "=") gives "v".
        substring=text.substring(index+1);
        return substring;
    }

    public static boolean isNotBlankArray(String[] array) {
        // Entries themselves are not checked, so an array of nulls passes.
        return array != null && array.length != 0;
    }

    public static boolean idNumberInvalid(String idNumber) throws PatternSyntaxException {
        // Blank input counts as valid and returns false. Otherwise it returns true unless the text
        // is 15 or 18 characters of digits, where the last may also be x or X.
        if( isBlank(idNumber) )
            return false;

        Pattern p = Pattern.compile("(\\d{14}|\\d{17})[0-9xX]");
        Matcher m = p.matcher(idNumber);

        return !m.matches();
    }

    public static SpannableString getSpannableString(Context context,int targetStringId,String value,int intBeginIndex,int endBeginIndex){
        // A null value is replaced by R.string.empty_value before formatting. The indexes refer to
        // the formatted text, template included. SPAN_INCLUSIVE_INCLUSIVE makes the span grow if
        // text is later inserted at either edge.
        String targetString=context.getString(targetStringId, (value==null)?context.getString(R.string.empty_value):value);
        SpannableString result=new SpannableString(targetString);
        result.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)),
                intBeginIndex, endBeginIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return result;
    }

    public static void setHighLightValue(String value, TextView tvValue, String keyword) {
        // Only the first occurrence is colored. An empty keyword matches at index 0 and gives an
        // empty span.
        if(!value.contains(keyword)){
            tvValue.setText(value);
            return;
        }
        int index=value.indexOf(keyword);
        SpannableString textSpan = new SpannableString(value);
        textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#547EFF")), index, index+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvValue.setText(textSpan);
    }

    /**
     * 获取字符中的最后一个字符
     */
    public static String getLastChar(String str){
        // Trailing whitespace is ignored. Text that is empty after trimming makes charAt throw.
        String trim = str.trim();
        return String.valueOf(trim.charAt(trim.length() - 1));
    }

    /**
     * 把字节数组转换成16进制字符串
     */
    public static String parseByte2HexStr(byte[] arrB) {
        // Each byte yields two uppercase hex digits. Example: {-1, 10} gives "FF0A", since -1
        // becomes 255 → "FF" and 10 → "a" → "0A".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrB.length; i++) {
            int intTmp = arrB[i];// 把字节转化成正数
            if (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            String strTmp = Integer.toHexString(intTmp);// 转化成16进制字符串
            if (strTmp.length() == 1) {
                strTmp = "0" + strTmp;// 1个字节由两个字符组成，不足显示格式，前面补“0”
            }
            builder.append(strTmp.toUpperCase());// 字母大写
        }
        return builder.toString();
    }

    public static boolean isInteger(String str) {
        // The star allows zero digits, so "", "-" and "+" match. There is no length limit, so
        // matching text may still overflow a long.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static String transferToTime(String preTime,String format) {
        if (TextUtils.isEmpty(preTime)) {
            return "";
        }
        // Only all-digit text ending in "000" is read as epoch milliseconds. Anything else is
        // returned unchanged: "1500", or an already formatted date.
        if (isInteger(preTime) && preTime.endsWith("000")) {
            preTime = DateUtil.formatDate(new Date(Long.valueOf(preTime)), format);
        }
        return preTime;
    }

    public static String transferToTime(String preTime) {
        return transferToTime(preTime,DEFAULT_TIME_FORMAT);
    }

    public static String transferLongToTime(Long longTime) {
        // longTime is unboxed for new Date, so it must not be null.
        return DateUtil.formatDate(new Date(longTime), DEFAULT_TIME_FORMAT);
    }

    public static String getThumbnailImagePath(String imagePathSrc) {
        if(StringUtils.isBlank(imagePathSrc)){
            return null;
        }
        // Example: "/a/b.jpg" becomes "/a/c_b.jpg". Only the last segment is prefixed.
        String fileName = imagePathSrc.substring(imagePathSrc.lastIndexOf(File.separator) + 1, imagePathSrc.length());
        // Without a separator, lastIndexOf gives -1 and the whole path is the file name, so
        // "b.jpg" becomes "c_b.jpg".
        String pathDir = imagePathSrc.substring(0, imagePathSrc.length() - fileName.length()) + "c_" + fileName;
        return  pathDir;
    }

    public static int parseToInt(Object aim) {
        int result = 0;
        try {
            // A null aim or text such as "1.5" throws here, which is caught, leaving 0.
            result = Integer.parseInt(aim.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断字符串是否以字母开头
     */
    public static boolean isLetterStart(final String str){
        boolean result = false;

        if(isBlank(str)){
            return false ;
        }

        char[] cs = str.toCharArray() ;

        char c = cs[0] ;

        // Only ASCII letters count. A leading space gives false even though isBlank passed.
        if((c >= 'A'&& c <= 'Z') || (c >= 'a' && c <= 'z'))
        {
            result = true ;
        }

        return result ;

    }

    public static String convertToQiNiuThumbnailUrl(String url, int width,int height){
        // Example: width 100 and height 80 give url + "?imageView2/2/w/100/h/80".
        return url + "?imageView2/2/w/" + width + "/h/" + height;

    }

    public static int convertToInt(Object value,int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String input = value.toString();
        if (TextUtils.isEmpty(input.trim())) {
            return defaultValue;
        }
        int intValue;
        try {
            // If int parsing fails, the text is parsed as a double and truncated toward zero:
            // "3.9" gives 3 and "-3.9" gives -3. Unparsable text returns defaultValue.
            intValue = Integer.valueOf(value.toString());
        } catch (Exception e) {
            try {
                double doubleValue = Double.valueOf(value.toString());
                intValue = (int) doubleValue;
            } catch (Exception e1) {
                return defaultValue;
            }
        }
        return intValue;
    }

    /**
     * 检测是否有emoji字符
     *
     * @return 含有则返回true
     */
    public static boolean containsEmoji(String source) {
        // Scans UTF-16 units and returns true at the first one isEmojiCharacter rejects.
        // Characters beyond the Basic Multilingual Plane are stored as surrogate halves in
        // 0xD800–0xDFFF, which lies outside the accepted ranges. Control characters below 0x20,
        // other than tab, line feed and carriage return, are flagged too.
        if (isBlank(source)) {
            return false;
        }
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * 将主治的url 转换成不能编辑的链接
     */
    public static String convertToUnEditableFormUrl(String formUrl) {
        // Parses the query only to see whether preview=true is already present. Pairs without a
        // value are ignored. "f?a=1" becomes "f?a=1&preview=true", "f?preview=true" is unchanged,
        // and "f" becomes "f?preview=true".
        if (isBlank(formUrl)) {
            return formUrl;
        }
        if (formUrl.contains("?")) {
            String params = formUrl.substring(formUrl.indexOf("?") + 1, formUrl.length());
            Map<String, String> paramMap = new HashMap<>();
            String[] paramArray = params.split("&");
            for (int i = 0; i < paramArray.length; i++) {
                String item = paramArray[i];
                String[] split = item.split("=");
                if (split.length > 1) {
                    paramMap.put(split[0], split[1]);
                }
            }

            if (paramMap.containsKey("preview") && "true".equals(paramMap.get("preview"))) {
                return formUrl;
            } else {
                return formUrl + "&preview=true";
            }
        }

        return formUrl + "?preview=true";
    }

    public static String convertToViewModeFormUrl(String formUrl){
        if (isBlank(formUrl)) {
            return formUrl;
        }

        // Inserts "/view" just before the query, so "f?a=1" becomes "f/view?a=1".
        if (formUrl.contains("?")) {
            StringBuilder stringBuilder = new StringBuilder(formUrl);
            stringBuilder.insert(formUrl.indexOf("?"), "/view");
            return stringBuilder.toString();
        } else {
            if (!formUrl.endsWith("/view")) {
                formUrl += "/view";
            }
        }
        return formUrl;
    }

    /**
     * 高亮关键字
     *
     * @param value
     * @param keyWords 必须是正则表达式，多个值用｜分割，例如 keyWords=Java|Apk|Jar|Android
     */
    public static SpannableStringBuilder highlight(String value, String keyWords) {
        SpannableStringBuilder result = new SpannableStringBuilder(value);

        try {
            // keyWords is compiled as a case-insensitive regex, and each match gets its own span.
            // An invalid pattern is caught, so the text comes back uncolored.
            Pattern pattern = Pattern.compile(keyWords, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(value);

            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                result.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SpannableStringBuilder highlightOne(String value, String keyWords) {
        SpannableStringBuilder result = new SpannableStringBuilder(value);

        try {
            Pattern pattern = Pattern.compile(keyWords, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(value);

            // Same as highlight, but only the first match is colored.
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                result.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /** Whether the text is made of Latin letters, digits, spaces and ASCII punctuation only. */
    public static boolean isEnglish(String text) {
        // An empty string counts as English; null does not.
        return text != null && text.matches("[\\x20-\\x7E]*");
    }

    /** The first characters of the text, with "..." where it was longer. */
    public static String subString(String text, int length) {
        // The result can be three characters longer than length: ("abcdef", 3) gives "abc...".
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + "...";
    }
}
