/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) JSONArray instrumentation: hands on to
 * org.json.
 */
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
