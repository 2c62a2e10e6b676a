package com.drarorel.usercenter.activities.webview;

import android.content.Context;

import com.drarorel.dossier.webview.XSLWebViewActivity;

/**
 * The user centre's web page (privacy policy, contact page): the app's web view screen, opened
 * with the options of its Builder.
 */
public class UserCenterWebViewActivity extends XSLWebViewActivity {
    public static void go(Context from, WebViewOptions options) {
        go(from, UserCenterWebViewActivity.class, options);
    }
}
