package com.drarorel.dossier.http;

import android.content.Context;

/** The app-update check of the settings screen: asks the server whether a newer build exists. */
public class CommonProHttpRequestService {

    public CommonProHttpRequestService(Context context) {
    }

    /** The server's answer about an update for this version (null where the request fails). */
    public String ApkUpdateServcice(String sessionKey, int versionCode, String versionName, String appName) {
        return HttpServese.postForm(HttpServese.CHECK_UPDATE, "versionCode", versionCode,
                "versionName", versionName, "appName", appName);
    }
}
