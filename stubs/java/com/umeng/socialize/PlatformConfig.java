/* STAND-IN for the Umeng share SDK (com.umeng.socialize, not served by a registry): only the members this app calls. No share app (WeChat, QQ, ...) is on this machine, so a share never succeeds: it reports an error. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** The app keys of each platform, kept for the share calls. */
public class PlatformConfig {
    static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("QQ", new String[]{appId, appKey});
    }
}
