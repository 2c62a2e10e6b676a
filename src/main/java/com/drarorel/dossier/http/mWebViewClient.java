package com.drarorel.dossier.http;

import android.app.Activity;

/** The in-app browser's web view client (com.AlvaTor.Brower.mWebViewClient) under the record app's name. */
public class mWebViewClient extends com.AlvaTor.Brower.mWebViewClient {

    public mWebViewClient(Activity activity) {
        super(activity);
    }
}
