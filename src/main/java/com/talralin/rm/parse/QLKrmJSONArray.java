/*
 * Wraps an org.json JSONArray so element and length reads return defaults instead of throwing
 * JSONException.
 */
package com.talralin.rm.parse;

import org.json.JSONArray;
import org.json.JSONException;

public class QLKrmJSONArray {

    private JSONArray jsonArray = null;

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Always returns a new QLKrmJSONObject; it stays without a backing object when the index is
     * out of range or holds null, or when the element is not an object.
     */
    public QLKrmJSONObject getIndex(int index) {
        QLKrmJSONObject subJsonObj = new QLKrmJSONObject();
        try {
            if (jsonArray.isNull(index) == false) {
                subJsonObj.setJsonObj(jsonArray.getJSONObject(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subJsonObj;
    }

    /**
     * Returns "" for an out-of-range or null element, else the element read as a string.
     */
    public String getStringIndex(int index) {
        String str = "";
        try {
            if (jsonArray.isNull(index) == false) {
                str = jsonArray.getString(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns 0 when no array has been set.
     */
    public int length() {
        int length = 0;
        if (jsonArray != null) {
            length = jsonArray.length();
        }
        return length;
    }

}
