/*
 * Reads fields from JSON response bodies with org.json. A missing field, malformed body or empty
 * body gives a neutral result: false, "" or null.
 */
package com.drarorel.usercenter.utils;

import org.json.JSONObject;

public class RegisterResponseUtil {

    /**
     * 请求是否ok
     */
    public static boolean repIsOk(String repBody) {
        try {
            JSONObject jsonObject = new JSONObject(repBody);
            // optBoolean gives false when "result" is missing. A null or malformed body throws,
            // and the exception is caught, so false is returned.
            return jsonObject.optBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取邀请码
     */
    public static String getJsonData(String repBody) {
        if (StringUtil.isEmpty(repBody)) {
            return "";
        }
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(repBody);
            // Needs an "obj" object that holds an "inviteCode" string. A missing key throws and
            // leaves "".
            result = jsonObject.getJSONObject("obj").getString("inviteCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 获取错误码和错误提示信息
     */
    public static String[] getErrorInfo(String repBody) {
        String[] result = new String[2];
        if (StringUtil.isEmpty(repBody)) {
            // An empty body or unparsable JSON gives null rather than an array. A parsed body
            // always gives two entries, code then reason, with "" for each absent key.
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(repBody);
            result[0] = jsonObject.optString("errorCode");
            result[1] = jsonObject.optString("reason");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

}
