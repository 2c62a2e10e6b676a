/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not served by a
 * registry). Own code written from its one caller, com.welveza.cloud.cos.CosFileUploader: only the
 * members it calls. The upload is real: TransferManager PUTs the file with okhttp to the endpoint
 * that the setting "cos.endpoint" (a system property; the backend stand-in in tests) names, under
 * /<bucket>/<key>, where the stand-in keeps and serves it.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class COSXMLUploadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final CosXmlService service;
    private final CosXmlRequest request;
    private final String srcPath;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;
    private CosXmlResult result;
    private Exception failure;
    private boolean finished;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    void start() {
        new Thread(this::run, "cos-upload").start();
    }

    private void run() {
        try {
            String endpoint = System.getProperty("cos.endpoint");
            if (endpoint == null || endpoint.isEmpty()) {
                throw new CosXmlClientException("no COS endpoint set (setting cos.endpoint)");
            }
            File file = new File(srcPath);
            if (!file.isFile()) {
                throw new CosXmlClientException("no such file: " + srcPath);
            }
            QCloudLifecycleCredentials credentials = service.credentialProvider.getCredentials();
            String url = endpoint.replaceAll("/+$", "") + "/" + URLEncoder.encode(request.bucket, "UTF-8")
                    + "/" + URLEncoder.encode(request.cosPath, "UTF-8");
            Request.Builder put = new Request.Builder().url(url)
                    .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .header("Authorization", credentials.getSecretId());
            if (credentials instanceof SessionQCloudCredentials) {
                put.header("x-cos-security-token", String.valueOf(((SessionQCloudCredentials) credentials).getToken()));
            }
            try (Response response = CLIENT.newCall(put.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new CosXmlServiceException("HTTP " + response.code());
                }
                COSXMLUploadTaskResult ok = new COSXMLUploadTaskResult();
                ok.httpCode = response.code();
                ok.accessUrl = url;
                finish(ok, null);
            }
        } catch (Exception e) {
            finish(null, e);
        }
    }

    private void finish(CosXmlResult ok, Exception e) {
        synchronized (this) {
            result = ok;
            failure = e;
            finished = true;
        }
        deliver();
    }

    /** Reports the outcome once both it and the result listener are there. */
    private void deliver() {
        CosXmlResultListener listener;
        synchronized (this) {
            if (!finished || resultListener == null) {
                return;
            }
            listener = resultListener;
            resultListener = null;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(failure == null ? TransferState.COMPLETED : TransferState.FAILED);
        }
        if (failure == null) {
            listener.onSuccess(request, result);
        } else if (failure instanceof CosXmlServiceException) {
            listener.onFail(request, null, (CosXmlServiceException) failure);
        } else {
            listener.onFail(request, new CosXmlClientException(String.valueOf(failure.getMessage())), null);
        }
    }

    public void setInitMultipleUploadListener(InitMultipleUploadListener listener) {
        // single PUT: no multipart upload is started
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        // progress is not reported
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
        }
        deliver();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
