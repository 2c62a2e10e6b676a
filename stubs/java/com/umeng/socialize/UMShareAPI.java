/* STAND-IN for the Umeng share SDK (com.umeng.socialize, not served by a registry): only the members this app calls. No share app (WeChat, QQ, ...) is on this machine, so a share never succeeds: it reports an error. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No share app returns results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
