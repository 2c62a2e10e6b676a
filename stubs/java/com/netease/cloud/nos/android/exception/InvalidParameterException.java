/*
 * STAND-IN for the Netease NOS / vcloud upload SDK (com.netease.cloud.nos.android,
 * com.netease.vcloudnosupload; not served by a registry). Own code written from its one caller,
 * io.pelvano.gopro.util.UploadNetEasemManage: only the members it calls. NOSUpload does the upload
 * for real over HTTP (okhttp) at the endpoint that the setting "nos.endpoint" (a system property;
 * the backend stand-in in tests) names.
 */
package com.netease.cloud.nos.android.exception;

/** Thrown when an upload is started with a missing file, bucket, key or token. */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
