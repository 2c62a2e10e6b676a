/* STAND-IN for the Umeng share SDK (com.umeng.socialize, not served by a registry): only the members this app calls. No share app (WeChat, QQ, ...) is on this machine, so a share never succeeds: it reports an error. */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia);
}
