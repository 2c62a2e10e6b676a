package com.drarorel.dossier.util;

import com.AlvaTor.netdata.BaseObjectVO;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the services' reply envelope ({"result", "obj", "reason", "numRows", "errorCode"}). */
public class NewReturnDataUtil {

    /** The envelope of a reply; a blank or unreadable reply gives a failed one. */
    public static BaseObjectVO getBaseObjectResult(String json) {
        BaseObjectVO result = new BaseObjectVO();
        if (StringUtils.isBlank(json)) {
            result.setResultObj(false);
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            result.setResultObj(object.optBoolean("result"));
            result.setObj(object.optString("obj"));
            result.setReason(object.optString("reason"));
            result.setNumRows(object.optInt("numRows"));
            result.setErrorCode(object.optString("errorCode"));
        } catch (JSONException e) {
            LogUtil.e("NewReturnDataUtil", "bad reply", e);
            result.setResultObj(false);
        }
        return result;
    }

    /** The text of one member of a JSON object (an array or object as JSON text), or "" where absent. */
    public static String getMedicalJsonArrayString(String json, String key) {
        if (StringUtils.isBlank(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            LogUtil.e("NewReturnDataUtil", "bad json", e);
            return "";
        }
    }
}
