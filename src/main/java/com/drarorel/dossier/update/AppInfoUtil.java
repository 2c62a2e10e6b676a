package com.drarorel.dossier.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version that the update check offers: the "obj" of /rest/conf/checkUpdate, the same
 * {updateStatus, url, title, message} that ForceUpdateManager reads.
 */
public class AppInfoUtil {

    /** The offered version, or null when the text is no such object. */
    public VersionInfo getVersionInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setUpdateStatus(object.getInt("updateStatus"));
            versionInfo.setApk_path(object.optString("url", null));
            versionInfo.setTitle(object.optString("title"));
            versionInfo.setMessage(object.optString("message"));
            versionInfo.setProductname("medchart_for_android");
            return versionInfo;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
