package com.talralin.rm.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper over JSONObject that returns empty values instead of throwing for bad text or missing
 * keys, like QLKrmJSONArray.
 */
public class QLKrmJSONObject {

    private JSONObject jsonObj = new JSONObject();

    public QLKrmJSONObject() {
    }

    /**
     * Text that does not parse gives an empty object.
     */
    public QLKrmJSONObject(String jsonStr) {
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    /**
     * Returns "" for a missing or null key.
     */
    public String getString(String key) {
        return jsonObj.isNull(key) ? "" : jsonObj.optString(key, "");
    }

    /**
     * Never returns null; a missing or non-array value gives an empty QLKrmJSONArray.
     */
    public QLKrmJSONArray getJSONArray(String key) {
        QLKrmJSONArray array = new QLKrmJSONArray();
        array.setJsonArray(jsonObj.optJSONArray(key));
        return array;
    }

    /**
     * Never returns null; a missing or non-object value gives an empty QLKrmJSONObject.
     */
    public QLKrmJSONObject getJSONObject(String key) {
        QLKrmJSONObject sub = new QLKrmJSONObject();
        JSONObject obj = jsonObj.optJSONObject(key);
        if (obj != null) {
            sub.setJsonObj(obj);
        }
        return sub;
    }

    public QLKrmJSONObject put(String key, Object value) {
        try {
            jsonObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return jsonObj.toString();
    }
}
