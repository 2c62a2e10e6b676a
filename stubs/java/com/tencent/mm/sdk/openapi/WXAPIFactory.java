/* STAND-IN for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry; the served opensdk has another package): only the members this app calls. No WeChat app is on this machine: it is never installed and no request reaches it. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** A handle that finds no WeChat: not installed, registering and sending fail. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;
            }
        };
    }
}
