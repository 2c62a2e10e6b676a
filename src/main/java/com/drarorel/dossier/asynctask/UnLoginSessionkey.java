/*
 * Rebuilds the session key and stored user account data in the background, choosing the work from
 * the login flag and current network availability. doInBackground first asks getCurrentEnvirState
 * for one of four states, then acts on only two of them. Logged in with network: if a local
 * session key exists, it starts a session-key rebuild when user info is stored, then fetches user
 * info with the local key and saves the unwrapped result. Not logged in with network: it fetches a
 * fresh session key and saves it as the anonymous key. Both no-network states do nothing.
 */
package com.drarorel.dossier.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.net.UserInfoDataFromService;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.drarorel.dossier.xinshulinutil.EpSessionKeyUtility;

/**
 * 未登录下，异步根据当前环境，重建session key和个人帐户信息
 * 
 */
public class UnLoginSessionkey extends AsyncTask<String, Void, Boolean>
{

    private Activity activity;

    private Context context;

    public UnLoginSessionkey(
            Activity activity)
    {
        this.activity = activity;
        // The application context is used for every singleton lookup; the activity itself is
        // passed on only to the session-key rebuild call.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(
            String... params)
    {
        // 已经登陆，重建session Key和个人账户信息
        UserInfoShareprefrence userInfoShare = UserInfoShareprefrence.getInstance(context);
        ConstantData.CurrentEnvironmentState currentEnvironmentState = getCurrentEnvirState();
        // 本地session key
        String localSessionkey = userInfoShare.getLocalSessionKey();
        // LoginNoNet and UnLoginNoNet fall to the default branch, so without a network the stored
        // key and user info are left as they are.
        switch (currentEnvironmentState)
        {
            // 已经登陆切有网络情况
            case LoginAndNet:
                // 首先获取本地的Key值，更新个人账户信息
                if (!Util.IsNull(localSessionkey).isEmpty())
                {
                    // 重建sessionKey，更新到Sharefprefrence中
                    if (userInfoShare.getUserInfo() != null)
                    {
                        // The rebuild is started only when user info is already stored. The
                        // user-info fetch below still uses the old local key, not a rebuilt one.
                        EpSessionKeyUtility.getInstance(context)
                                .AsyncReBuildSessionKeyFromService(activity);
                    }
                    // 获取个人信息
                    String userInfoJson = UserInfoDataFromService.getInstance(context)
                            .getUserInfoFromService(localSessionkey);
                    // 更新userinfo到本地
                    if (!TextUtils.isEmpty(userInfoJson))
                    {
                        // The response JSON is unwrapped into its obj payload before saving. An
                        // empty response or a null parse result leaves the stored user info
                        // unchanged.
                        BaseObjectVO baseObjectVO = ReturnDataUtil.getBaseObjectResult(userInfoJson);
                        if (baseObjectVO != null)
                        {
                            userInfoJson = baseObjectVO.getObj();
                            userInfoShare.SaveUserInfo(userInfoJson);
                        }
                    }
                }
                break;
            // 未登陆有网络情况下：重新获取Session key
            case UnLoginAndNet:
                // The new key replaces the local variable and is saved through
                // saveUnLoginSessionkey, which keeps the anonymous key separate from the logged-in
                // flow above.
                localSessionkey = EpSessionKeyUtility.getInstance(context).getSessionKeyFromService();
                // 表示匿名登陆
                userInfoShare.saveUnLoginSessionkey(localSessionkey);
                break;
            default:
                break;
        }
        // The result is true in every branch, so it cannot tell a caller whether any fetch or save
        // happened.
        return true;
    }

    /**
     * 当前环境状态
     * 
     * @return
     */
    private ConstantData.CurrentEnvironmentState getCurrentEnvirState()
    {
        boolean login = UserInfoShareprefrence.getInstance(context).getLoginState();
        CheckInternet checkInternet = CheckInternet.getInstance(context);
        boolean network = checkInternet.checkInternet();
        ConstantData.CurrentEnvironmentState currentEnvironmentState;
        // Maps the two flags to four states; for example, login true and network false yields
        // LoginNoNet.
        if (!login && network)
        {
            currentEnvironmentState = ConstantData.
            CurrentEnvironmentState.UnLoginAndNet;
        }
        else if (!login && !network)
        {
            currentEnvironmentState = ConstantData.
            CurrentEnvironmentState.UnLoginNoNet;
        }
        else if (login && !network)
        {
            currentEnvironmentState = ConstantData.
            CurrentEnvironmentState.LoginNoNet;
        }
        else
        {
            currentEnvironmentState = ConstantData.
            CurrentEnvironmentState.LoginAndNet;
        }
        return currentEnvironmentState;
    }
}
