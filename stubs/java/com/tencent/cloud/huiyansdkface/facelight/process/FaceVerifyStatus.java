/* STAND-IN for the Tencent face-verification SDK (huiyansdkface, a vendor AAR not served by a registry): only the members this app calls. No face-verification service is reachable here, so a session never logs in: it reports a login failure. */
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    /** How the face is checked. */
    public enum Mode {
        GRADE
    }
}
