/* STAND-IN for the Baidu social-share SDK (com.baidu.cloudsdk, not served by a registry): only the members this app calls. No share app or Baidu service is reachable here, so a share never succeeds: it reports an error. */
package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;

/** What to share: a title, a text, a link and an optional picture. */
public class ShareContent {
    private final String title;
    private final String content;
    private final String linkUrl;
    private Bitmap imageData;

    public ShareContent(String title, String content, String linkUrl) {
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
