/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not served by a
 * registry). Own code written from its one caller, com.welveza.cloud.cos.CosFileUploader: only the
 * members it calls. The upload is real: TransferManager PUTs the file with okhttp to the endpoint
 * that the setting "cos.endpoint" (a system property; the backend stand-in in tests) names, under
 * /<bucket>/<key>, where the stand-in keeps and serves it.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
