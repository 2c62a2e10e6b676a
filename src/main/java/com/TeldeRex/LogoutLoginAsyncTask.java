/*
 * Logs the user out by fetching a fresh session key that is not tied to a login and storing it
 * locally. The request runs in doInBackground using the supplied SessionKeyBuildInfoVO, and the
 * reply is decoded with that same object's AES key. onPostExecute then saves the key and notifies
 * the callback, or shows a network-error toast.
 */
package com.TeldeRex;

import com.AlvaTor.RUtil;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.AlvaTor.Dialog.ProgressDialog;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 注销登录
 * 
 */
public class LogoutLoginAsyncTask extends AsyncTask<String, Integer, String> {
    private SessionKeyBuildInfoVO mSessionBuild;
    private AfterLogoutCallback mCallback;
    private Activity mActivity;
    private ProgressDialog progressDialog;

    public LogoutLoginAsyncTask(Activity activity,
            SessionKeyBuildInfoVO sessionBuild, AfterLogoutCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mSessionBuild = sessionBuild;
        this.progressDialog = new ProgressDialog(mActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown before the request and dismissed in onPostExecute on both outcomes, so it closes
        // whether the request succeeded or failed.
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        String returnData = UserInfoDataFromService.getInstance(mActivity)
                .getSessionKeyFromService(mActivity, null, mSessionBuild);
        if (returnData != null) {
            SessionKeyUtil sessionKeyUtil = new SessionKeyUtil();
            return sessionKeyUtil.getsessionKeyFromData(returnData,
                    mSessionBuild.getAesKey());
        } else {
            return null;
        }
    }

    @Override
    public void onPostExecute(String result) {
        progressDialog.dismiss();
        if (result != null) {
            UserInfoShareprefrence.getInstance(mActivity)
                    .saveUnLoginSessionkey(result);
            if (mCallback != null) {
                // The callback only runs after the new key is saved, so it can rely on the stored
                // session key being the logged-out one.
                mCallback.afterLogoutData();
            }
        } else {
            Toast.makeText(mActivity,
                    RUtil.getStringId(mActivity, "net_exception"),
                    Toast.LENGTH_LONG).show();
        }
    }
}
