/*
 * Shows the user center's logged-out state: a login button that opens the login screen with a
 * right push transition.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 *
 * 用户未登录用户中心按钮
 */
public class UserCenterUnLoginView extends RelativeLayout
{
    private Activity mActivity;

    public UserCenterUnLoginView(Context context)
    {
        super(context);
        // The context is cast to Activity, so this view must be created with an Activity; any
        // other context throws ClassCastException.
        mActivity = (Activity) context;
        inflate(context, R.layout.afdu_usercenter_unlogin_fragment_main, this);
        initView();
    }

    private void initView()
    {
        findViewById(R.id.usercenter_unlogin_main_btn_login).setOnClickListener((v)
                -> {
            UserSystemUtil.goToLoginActivity(mActivity);
            TransitionUtility.RightPushInTrans(mActivity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
