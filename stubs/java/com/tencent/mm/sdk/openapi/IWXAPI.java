/* STAND-IN for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry; the served opensdk has another package): only the members this app calls. No WeChat app is on this machine: it is never installed and no request reaches it. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/** The app's handle on WeChat. */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);
}
