/* STAND-IN for the Umeng share SDK (com.umeng.socialize, not served by a registry): only the members this app calls. No share app (WeChat, QQ, ...) is on this machine, so a share never succeeds: it reports an error. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
