/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush;

/** The result of a registration: the device token. */
public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }
}
