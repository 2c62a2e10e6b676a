package com.welveza.cloud.domain;

import org.json.JSONObject;

/**
 * An upload token as the server hands it out: {"token": "..."}. Text that does not parse gives a
 * token of null.
 */
public class UploadToken {
    private String token;

    public static UploadToken parse(String json) {
        UploadToken uploadToken = new UploadToken();
        try {
            uploadToken.token = new JSONObject(json).optString("token", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadToken;
    }

    public String getToken() {
        return token;
    }
}
