/* STAND-IN for the Tencent face-verification SDK (huiyansdkface, a vendor AAR not served by a registry): only the members this app calls. No face-verification service is reachable here, so a session never logs in: it reports a login failure. */
package com.tencent.cloud.huiyansdkface.facelight.api.result;

/** The outcome of one check: success, scores, signature and picture, or the error. */
public class WbFaceVerifyResult {
    private boolean success;
    private String sign;
    private String liveRate;
    private String similarity;
    private String userImageString;
    private WbFaceError error;

    public boolean isSuccess() {
        return success;
    }

    public String getSign() {
        return sign;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public String getUserImageString() {
        return userImageString;
    }

    public WbFaceError getError() {
        return error;
    }
}
