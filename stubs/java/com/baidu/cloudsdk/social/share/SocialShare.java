/* STAND-IN for the Baidu social-share SDK (com.baidu.cloudsdk, not served by a registry): only the members this app calls. No share app or Baidu service is reachable here, so a share never succeeds: it reports an error. */
package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.view.View;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

public class SocialShare {

    public enum UIWidgetStyle {
        DEFAULT
    }

    private final String clientId;

    private SocialShare(String clientId) {
        this.clientId = clientId;
    }

    public static SocialShare getInstance(Context context, String clientId) {
        return new SocialShare(clientId);
    }

    /** No share target can be reached here: the listener hears an error at once. */
    public void show(View anchor, ShareContent content, UIWidgetStyle style, IBaiduListener listener) {
        if (listener != null) {
            listener.onError(new BaiduException("no share target available (client id " + clientId + ")"));
        }
    }
}
