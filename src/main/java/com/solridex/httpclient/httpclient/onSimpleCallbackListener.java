package com.solridex.httpclient.httpclient;

import java.io.File;

/**
 * Callbacks of HttpClient; each does nothing unless overridden. An exception thrown by onSuccess
 * or onProcess is passed to onError.
 */
public class onSimpleCallbackListener {

    public void onSuccess(HttpResponse response) throws Exception {
    }

    public void onSuccess(HttpResponse response, DownloadFile file) throws Exception {
    }

    /** response is null when no answer arrived (connection failure, timeout). */
    public void onError(HttpResponse response, Exception e) {
    }

    public void onProcess(File file, int total, int current) throws Exception {
    }
}
