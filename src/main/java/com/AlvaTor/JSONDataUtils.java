package com.AlvaTor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of the servers' JSON replies.
 */
public class JSONDataUtils {

	/**
	 * The value under key as text (a nested object or array as its JSON text); null when the
	 * text is no JSON object or has no such key.
	 */
	public static String JSONDataToString(String jsonData, String key) {
		if (jsonData == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(jsonData);
			return obj.has(key) ? obj.getString(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The text as a JSON array; null when it is none. */
	public static JSONArray StringToJSONArray(String jsonData) {
		if (jsonData == null) {
			return null;
		}
		try {
			return new JSONArray(jsonData);
		} catch (JSONException e) {
			return null;
		}
	}
}
