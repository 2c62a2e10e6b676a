/*
 * STAND-IN for the Netease NOS / vcloud upload SDK (com.netease.cloud.nos.android,
 * com.netease.vcloudnosupload; not served by a registry). Own code written from its one caller,
 * io.pelvano.gopro.util.UploadNetEasemManage: only the members it calls. NOSUpload does the upload
 * for real over HTTP (okhttp) at the endpoint that the setting "nos.endpoint" (a system property;
 * the backend stand-in in tests) names.
 */
package com.netease.vcloudnosupload;

import com.netease.cloud.nos.android.core.CallRet;

import java.util.List;

/** The callbacks of NOSUpload; each is called on the upload's worker thread. */
public class NOSUploadHandler {

    public interface UploadInitCallback {
        void onSuccess(String uploadUrl, String bucketName, String objectName);

        void onFail(int code, String message);
    }

    public interface UploadCallback {
        void onUploadContextCreate(String requestId, String context);

        void onProcess(long uploadBytes, long totalBytes);

        void onSuccess(CallRet callRet);

        void onFailure(CallRet callRet);

        void onCanceled(CallRet callRet);
    }

    public interface VideoQueryCallback {
        void onSuccess(List<QueryResItem> items);

        void onFail(int code, String message);

        /** One object name and the vid the service gave it. */
        class QueryResItem {
            public String objectName;
            public String vid;
        }
    }
}
