/*
 * Checks on a background thread whether the locally stored session key still maps to a
 * single-sign-on user, and records the outcome in SSOAccountShare. doInBackground sends the key to
 * the service and parses the reply. onPostExecute then runs on the UI thread and either stores the
 * parsed user or clears the SSO info and notifies the callback.
 */
package com.TeldeRex;

import android.app.Activity;
import android.os.AsyncTask;

import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

public class CheckSSOLoginDataAsyncTask extends AsyncTask<String, Integer, BaseObjectVO> {
    public Activity mactivity;
    public AfterCheckedSSOCallback mcallBack;

    public CheckSSOLoginDataAsyncTask(Activity activity, AfterCheckedSSOCallback callBack){
        mactivity = activity;
        mcallBack = callBack;
    }

    /**
     * Returns null when there is no local session key or the service reply is null, and
     * onPostExecute treats that the same as a failed check.
     */
    @Override
    protected BaseObjectVO doInBackground(String... params) {
        BaseObjectVO baseObject = null;
        String sessionkey = UserInfoShareprefrence.getInstance(mactivity).getLocalSessionKey();
        if(sessionkey != null){
            String returnData = UserInfoDataFromService.getInstance(mactivity).SSOLoginFromService(sessionkey);
            if (returnData != null) {
                baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
            }
        }
        return baseObject;
    }

    @Override
    public void onPostExecute(BaseObjectVO baseObject) {
        if (baseObject != null && baseObject.isResultObj()) {
            String userdata = baseObject.getObj();
            if (userdata != null) {
                UserInfoShareprefrence userInfoUtil = UserInfoShareprefrence
                        .getInstance(mactivity);
                UserInfoVO userInfo = userInfoUtil.JSONToUserInfoVO(userdata);
                if (userInfo != null) {
                    SSOAccountShare.getInstance(mactivity).setSSOUserInfo(userInfo);
                    // Returning here skips the callback, so mcallBack is only invoked after the
                    // SSO info has been cleared.
                    return;
                }
            }
        }
        SSOAccountShare.getInstance(mactivity).clearSSOInfo();
        if(mcallBack != null) mcallBack.afterCheckedSSO();
    }
}
