/* STAND-IN for the Umeng share SDK (com.umeng.socialize, not served by a registry): only the members this app calls. No share app (WeChat, QQ, ...) is on this machine, so a share never succeeds: it reports an error. */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** One entry of the share board. */
public class SnsPlatform {
    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
