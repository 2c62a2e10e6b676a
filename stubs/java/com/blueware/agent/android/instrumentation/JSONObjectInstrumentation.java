/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) JSONObject instrumentation: hands on
 * to org.json.
 */
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
