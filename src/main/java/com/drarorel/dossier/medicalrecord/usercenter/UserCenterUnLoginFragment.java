/*
 * Shows the signed-out user-center screen, whose login and register buttons each open an account
 * activity through IntentToUserManageActUtil. Login uses single sign-on when a shared account is
 * stored; otherwise it opens the normal login screen with session-key build info. Register always
 * takes that normal path.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.data.EpLoginBroadcastReceiver;
import com.drarorel.dossier.medicalrecord.usercenter.data.EpSessionKeyUtility;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;

/**
 * 用户中心 Fragment 未登录
 */
public class UserCenterUnLoginFragment extends Fragment {
    
    private Button loginBtn;
    private Button registerBtn;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager adds the returned view to the container, so it is not attached
        // here.
        View viewLayout = inflater.inflate(R.layout.afdu_usercenter_unlogin_fragment_main, null);
        initView(viewLayout);
        return viewLayout;
    }
    
    private void initView(View viewLayout) {
        // The button fields are set only here, so they stay null until onCreateView has run.
        loginBtn = (Button) viewLayout.findViewById(R.id.usercenter_unlogin_main_btn_login);
        registerBtn = (Button) viewLayout.findViewById(R.id.usercenter_unlogin_main_btn_register);
        
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared account is read on every click, so an account shared after the
                // fragment was created is still picked up.
                UserInfoVO userInfo = SSOAccountShare.getInstance(getActivity()).getSSOUserInfo();
                if (userInfo != null) {
                    // 已有共享账号信息时走单点登录
                    IntentToUserManageActUtil.IntentToSSOLoginAct(getActivity(), userInfo, new EpLoginBroadcastReceiver());
                } else {
                    SessionKeyBuildInfoVO sessionKeyInfo = EpSessionKeyUtility.getInstance(getActivity()).getSessionkeyBuildeInfo();
                    IntentToUserManageActUtil.IntentToLoginAct(getActivity(), sessionKeyInfo, new EpLoginBroadcastReceiver());
                    // Only the normal login path plays the right-push transition; the single
                    // sign-on path starts its activity without one.
                    TransitionUtility.RightPushInTrans(getActivity());
                }
            }
        });
        
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration skips the shared-account check and always sends the current
                // session-key build info.
                SessionKeyBuildInfoVO sessionKeyInfo = EpSessionKeyUtility.getInstance(getActivity()).getSessionkeyBuildeInfo();
                IntentToUserManageActUtil.IntentToRegisterAct(getActivity(), sessionKeyInfo);
                TransitionUtility.RightPushInTrans(getActivity());
            }
        });
    }
    
    @Override
    public void onResume() {
        // Both lifecycle overrides only call the superclass, so the fragment keeps no per-resume
        // state.
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
}
