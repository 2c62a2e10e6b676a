/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not served by a
 * registry). Own code written from its one caller, com.welveza.cloud.cos.CosFileUploader: only the
 * members it calls. The upload is real: TransferManager PUTs the file with okhttp to the endpoint
 * that the setting "cos.endpoint" (a system property; the backend stand-in in tests) names, under
 * /<bucket>/<key>, where the stand-in keeps and serves it.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String region;
    final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
