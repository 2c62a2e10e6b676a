/* STAND-IN for the Tencent face-verification SDK (huiyansdkface, a vendor AAR not served by a registry): only the members this app calls. No face-verification service is reachable here, so a session never logs in: it reports a login failure. */
package com.tencent.cloud.huiyansdkface.facelight.api.result;

/** Why a session failed: where (domain), a code, a text to show and the detail. */
public class WbFaceError {
    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }
}
