package com.drarorel.dossier.asynctask;

import android.os.AsyncTask;

import com.welveza.push.XSLPushManager;

/**
 * Binds the push device (Baidu's user and channel ids, kept by the caller in the settings) to the signed-in
 * user: hands on to the app's device bind.
 */
public class BindBaiduDeviceTask extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... ids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        XSLPushManager.getInstance().bindToWelveza();
    }
}
