/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not served by a
 * registry). Own code written from its one caller, com.welveza.cloud.cos.CosFileUploader: only the
 * members it calls. The upload is real: TransferManager PUTs the file with okhttp to the endpoint
 * that the setting "cos.endpoint" (a system property; the backend stand-in in tests) names, under
 * /<bucket>/<key>, where the stand-in keeps and serves it.
 */
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long startTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return now >= startTime && now < expiredTime;
    }
}
