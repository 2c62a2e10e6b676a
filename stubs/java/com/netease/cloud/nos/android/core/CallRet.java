/*
 * STAND-IN for the Netease NOS / vcloud upload SDK (com.netease.cloud.nos.android,
 * com.netease.vcloudnosupload; not served by a registry). Own code written from its one caller,
 * io.pelvano.gopro.util.UploadNetEasemManage: only the members it calls. NOSUpload does the upload
 * for real over HTTP (okhttp) at the endpoint that the setting "nos.endpoint" (a system property;
 * the backend stand-in in tests) names.
 */
package com.netease.cloud.nos.android.core;

/** The outcome of one upload request: HTTP status and response body. */
public class CallRet {
    private final int httpCode;
    private final String response;

    public CallRet(int httpCode, String response) {
        this.httpCode = httpCode;
        this.response = response;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}
