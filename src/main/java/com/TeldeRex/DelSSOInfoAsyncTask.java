/*
 * Asks the service to delete the SSO session bound to the local session key. Only when the service
 * reports success does it clear the stored SSO user, and only if that user is the same account as
 * the one passed in. The network call runs in doInBackground, and the shared SSO state is touched
 * only in onPostExecute.
 */
package com.TeldeRex;

import android.content.Context;
import android.os.AsyncTask;

import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

public class DelSSOInfoAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private Context mcontext;
    private UserInfoVO mUserInfo;

    public DelSSOInfoAsyncTask(Context context, UserInfoVO userinfo) {
        this.mcontext = context;
        this.mUserInfo = userinfo;
    }

    @Override
    public Boolean doInBackground(String... params) {
        String sessionkey = UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
        if (sessionkey != null) {
            UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
            String returnData = gdfs.DelSSOSessionKeyFromService(sessionkey);
            if (returnData != null) {
                BaseObjectVO baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                if(baseObject != null && baseObject.isResultObj()){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A false result or a null user leaves the stored SSO info untouched, and matching on id
        // keeps another account's SSO login from being cleared.
        if(result && mUserInfo != null) {
            SSOAccountShare ssoShare = SSOAccountShare.getInstance(mcontext);
            UserInfoVO ssoUserInfo = ssoShare.getSSOUserInfo();
            if(ssoUserInfo != null && ssoUserInfo.getId() == mUserInfo.getId()) {
                ssoShare.clearSSOInfo();
            }
        }
    }
}
