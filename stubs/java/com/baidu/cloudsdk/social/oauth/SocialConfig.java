/* STAND-IN for the Baidu social-share SDK (com.baidu.cloudsdk, not served by a registry): only the members this app calls. No share app or Baidu service is reachable here, so a share never succeeds: it reports an error. */
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {
    private static final SocialConfig INSTANCE = new SocialConfig();

    public static SocialConfig getInstance(Context context) {
        return INSTANCE;
    }

    /** No share target is registered here, so there is no client id. */
    public String getClientId(MediaType mediaType) {
        return null;
    }
}
