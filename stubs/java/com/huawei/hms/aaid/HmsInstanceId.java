/* STAND-IN for Huawei HMS push (com.huawei.hms, not served by a registry): only the members this app calls. No HMS core is reached, so there is never a token. */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** No HMS core here: there is no token. */
    public String getToken(String appId, String scope) {
        return null;
    }
}
