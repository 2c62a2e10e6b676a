/* STAND-IN for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry; the served opensdk has another package): only the members this app calls. No WeChat app is on this machine: it is never installed and no request reaches it. */
package com.tencent.mm.sdk.modelmsg;

/** A sign-in request to WeChat. */
public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }
}
