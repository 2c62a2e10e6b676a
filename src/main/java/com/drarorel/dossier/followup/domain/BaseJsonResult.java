/*
 * Inspects raw JSON response strings with org.json through static checks, each logging a parse
 * error and returning false or a placeholder instead of throwing. Instances are filled by fastjson
 * in parse and read through public fields or accessors.
 */
package com.drarorel.dossier.followup.domain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonResult {
	public String jsonType;
	public int numRows;
	public String reason;
	public String serverTime;
	public boolean result;
	public String requestUserID;

	/**
	 * True only for non-blank text that parses as an object with an "obj" key. JSONObject.get
	 * throws on a missing key, so absence returns false, while a literal null value parses to
	 * JSONObject.NULL and still counts.
	 */
	public static boolean isValid(String json) {
		if (StringUtils.isBlank(json)) {
			return false;
		}
		Object obj;
		try {
			JSONObject mJsonObject = new JSONObject(json);
			obj = mJsonObject.get("obj");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return obj != null;
	}

	/**
	 * 判断返回来的obj是否为空（去检查数据）
	 */
	public static boolean isAvailable(String json) {
		// Returns false when "resultObj" or its inner "object" is empty. Any JSONException,
		// including a missing key, is logged and returns false.
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(json);

			// getString turns a nested object into its JSON text, which is why the next step
			// parses that text again.
			if (TextUtils.isEmpty(object.getString("resultObj"))) {//最外层
				return false;
			}

			JSONObject jsonObject = new JSONObject(object.getString("resultObj"));
			if (TextUtils.isEmpty(jsonObject.getString("object"))) {//内层
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean isInvalid(String json) {
		return !isValid(json);
	}

	/**
	 * False for blank input, unparsable text, or a missing or non-boolean "result". org.json's
	 * getBoolean also accepts the strings "true" and "false".
	 */
	public static boolean isSuccessful(String json) {
		if (StringUtils.isBlank(json)) {
			return false;
		}
		boolean result;
		try {
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.getBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * "rawReason" wins over "reason" when both exist. Blank input, or text with neither key,
	 * yields fixed placeholder strings instead of null.
	 */
	public static String getFailReason(String json) {
		if (StringUtils.isBlank(json)) {
			return "unknow";
		}
		String reason;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("rawReason")) {
				reason = jsonObject.getString("rawReason");
			} else {
				reason = jsonObject.getString("reason");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "unkonw";
		}
		return reason;
	}

	/**
	 * Fastjson copies matching keys onto the public fields, including requestUserID, which has no
	 * accessor.
	 */
	public static BaseJsonResult parse(String json) {
		return JSON.parseObject(json, BaseJsonResult.class);
	}

	public String getJsonType() {
		return this.jsonType;
	}

	public void setJsonType(String jsonType) {
		this.jsonType = jsonType;
	}

	public int getNumRows() {
		return this.numRows;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public String getReason() {
		return this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getServerTime() {
		return this.serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
