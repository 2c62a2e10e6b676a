/*
 * Shows the signed-in user's name in a fragment and opens the user-info management screen when the
 * user panel is tapped. The view is built once in onCreateView, the tap handler is wired in
 * initView, and onResume reloads the name each time the fragment returns to the foreground, so
 * edits made on the info screen appear on return.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.NetworkUtil;

public class UserCenterLoginFragment extends Fragment{
	private TextView userNameTxt ;
	private LinearLayout userInfoLayout;
 
	/**
	 * 初始化
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so any layout parameters declared on its root
        // are not applied against the container.
        View viewLayout = inflater.inflate(R.layout.afdu_usercenter_login_fragment_main, null);
        initView(viewLayout);
        return viewLayout;
    }
    
	 /** 
	 * 初始化View
	 * @param viewLayout 
	 */
	private void initView(View viewLayout) {
		userNameTxt=(TextView) viewLayout.findViewById(R.id.usercenter_login_main_txt_username);
		userInfoLayout = (LinearLayout) viewLayout.findViewById(R.id.usercenter_login_main_userinfo_layout);
		userInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigation only starts when a connection is present; otherwise a short toast
				// explains why nothing happened.
				boolean isNet = NetworkUtil.getInstance(getActivity()).checkInternet();
				if (isNet) {
					UserSystemUtil.goToUserInfoManagerActivity(getActivity());
					TransitionUtility.RightPushInTrans(getActivity());
				}else{
					Toast.makeText(getActivity(), R.string.net_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/** 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The name is read again on every resume, not cached, so it always reflects the stored
		// user at the moment the fragment becomes visible.
		userNameTxt.setText(UserSystemUtil.getFullName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
