/*
 * Reads the server's version check for a zip bundle into a result flag and a ZipVersionInfo
 * holding md5, needUpdate, path and version. parse never throws on bad JSON; it logs the error and
 * returns whatever it managed to fill in before the failure.
 */
package com.welveza.discussioncircle.domain;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipResponse {
    private boolean result;
    private ZipVersionInfo obj;

    public ZipVersionInfo getObj() {
        return obj;
    }

    public void setObj(ZipVersionInfo obj) {
        this.obj = obj;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public static ZipResponse parse(String inputString) {
        ZipResponse response = new ZipResponse();
        // The info object is created before parsing, so obj is non-null even when the JSON cannot
        // be read.
        response.setObj(new ZipVersionInfo());
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(inputString);
            // A missing "result" key reads as false rather than failing.
            response.setResult(jsonObject.optBoolean("result", false));
            // getJSONObject throws when "obj" is absent, which jumps to the catch and leaves the
            // info fields at their defaults.
            JSONObject result = jsonObject.getJSONObject("obj");
            ZipVersionInfo versionInfo = response.getZipVersionInfo();
            versionInfo.setMd5(result.optString("md5", ""));
            versionInfo.setNeedUpdate(result.optBoolean("needUpdate", false));
            versionInfo.setPath(result.optString("path", ""));
            versionInfo.setVersion(result.optString("version", ""));
        } catch (JSONException e) {
            Log.e(ZipResponse.class.getSimpleName(), "Json parse error");
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A response counts as invalid when the server flag is false or no info object is present.
     */
    public boolean isInvalid() {
        return !result || obj == null;
    }

    public ZipVersionInfo getZipVersionInfo() {
        return obj;
    }
}
