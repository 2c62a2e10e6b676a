/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not served by a
 * registry). Own code written from its one caller, com.welveza.cloud.cos.CosFileUploader: only the
 * members it calls. The upload is real: TransferManager PUTs the file with okhttp to the endpoint
 * that the setting "cos.endpoint" (a system property; the backend stand-in in tests) names, under
 * /<bucket>/<key>, where the stand-in keeps and serves it.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** Starts the upload of the local file srcPath as bucket/cosPath in the background. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
