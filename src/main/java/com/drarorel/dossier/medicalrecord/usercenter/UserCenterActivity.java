/*
 * Fragment for the user center screen. onCreateView inflates the layout, wires every button to
 * onClick and stacks a logged-in view and a logged-out view in one FrameLayout.
 * updateCurrentShowView picks the visible view from the stored login state. When the device is
 * online, it also starts an update check whose callback writes into the version label. releaseSelf
 * swaps that callback for a no-op when the fragment stops, detaches or is hidden, so a late result
 * never touches the views. Logout runs only after a confirmation dialog. It does local cleanup,
 * cancels reminder alarms and starts a remote logout whose callback switches to the logged-out
 * view.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.TeldeRex.AfterLogoutCallback;
import com.TeldeRex.DelSSOInfoAsyncTask;
import com.TeldeRex.LogoutLoginAsyncTask;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ManageGroup;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.asynctask.BindBaiduDeviceTask;
import com.drarorel.dossier.dao.User_RemindDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.usercenter.data.EpSessionKeyUtility;
import com.drarorel.dossier.medicalrecord.usercenter.data.IntentToActUtil;
import com.drarorel.dossier.medicalrecord.usercenter.more.MoreActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.more.UpdateSoftUtil;
import com.drarorel.dossier.medicalrecord.usercenter.satistics.EpStatisticsUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.webview.BaiduSocialShareDefaultListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import java.util.ArrayList;

/**
 *个人中心页面入口
 * 
 */
public class UserCenterActivity extends Fragment implements
		View.OnClickListener {
	
	private static final String TAG = UserCenterActivity.class.getSimpleName();

	/**
	 * Host activity captured in onCreateView and used as the Context for every call. It is null
	 * before that method runs.
	 */
	private FragmentActivity mcontext;
	
	/**
	 * Root of the inflated layout. initView looks up every child from it, so inflation must come
	 * first.
	 */
	private View view;
	
	//使用指南
	private LinearLayout useGuideBtn;
	//排序点击
	private LinearLayout editSortBtn;
	//推荐分享
	private LinearLayout recommandBtn;
	//检查更新
	private RelativeLayout updateLayout;
	//更多
	private LinearLayout moreBtn;
	//设置
	private LinearLayout settingBtn;
	//退出登录
	private LinearLayout logoutBtn;
	//返回按钮
	private ImageView back;

	/**
	 * Both views sit in the same FrameLayout, and updateCurrentShowView makes one of them visible.
	 */
	private UserCenterLoginVeiw userCenterLoginVeiw; 
	private UserCenterUnLoginView userCenterUnLoginView;
	
	//更新文本提示
	private TextView updateFlagTxt;
	//更新类
	private UpdateSoftUtil updateSoftUtil;
	/**
	 * A new instance is created on each stopremind call.
	 */
	private User_RemindDao user_RemindDao;
 
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		this.mcontext=getActivity();
		view = inflater.inflate(R.layout.afdu_usercenter_main, null);
		initView();
		// Offline, updateSoftUtil stays null, and releaseSelf then has nothing to do.
		if (CheckInternet.getInstance(mcontext).checkInternet()) {
			updateSoftUtil = new UpdateSoftUtil();
			updateSoftUtil
					.setGetAppUpdateInfoInterface(new UpdateSoftUtil.GetAppUpdateInfoInterface() {

						@Override
						public void afterFindUpdateInfo(boolean flag) {
							// true shows the new-version text in the highlight colour. false shows
							// the current-version text followed by the installed version number.
							if (flag) {
								if (updateFlagTxt != null) {
									updateFlagTxt.setText(getString(R.string.usercenter_hasNewVersion));
									updateFlagTxt.setTextColor(getResources()
											.getColor(R.color.version_flag));
								}
							} else {
								if (updateFlagTxt != null) {
									updateFlagTxt
											.setText(getString(R.string.usercenter_currentVersion)
													+ PhoneInfoUtils.getInstance(mcontext).getAppVersionNum());
								}
							}
						}
					});
			// This instance reports to the callback above. The click on updateLayout starts a
			// separate instance with false and no callback, so that check leaves the label alone.
			updateSoftUtil.GetAppUpdateInfoFromServiceAsyncTask(mcontext, true)
					.execute();
		}
		return view;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// getString and getResources need an attached fragment, so the callback is neutralised
		// before a late result can arrive.
		releaseSelf();
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		releaseSelf();
	}

	/**
	 * Can be called many times. The original callback is not put back, so only a new onCreateView
	 * starts a check that updates the label.
	 */
	private void releaseSelf(){
		if(updateSoftUtil!=null){
			updateSoftUtil.setGetAppUpdateInfoInterface(NoActionAppUpdateInfoHandler.doNotUpdateUI());
		}
	}
	
	/**
	 * Needs view to be set. Each cast must match the widget type in the layout. updateFlagTxt gets
	 * no listener because it only displays text.
	 */
	private void initView() {
		this.recommandBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_recommand);
		this.recommandBtn.setOnClickListener(this);

		this.settingBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_setting);
		this.settingBtn.setOnClickListener(this);
		
		//使用指南
		this.useGuideBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_user_guide);
		this.useGuideBtn.setOnClickListener(this);
		
		//排序点击
		this.editSortBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_edit_sort);
		this.editSortBtn.setOnClickListener(this);
		//检查更新点击事件
		this.updateLayout = (RelativeLayout) view
				.findViewById(R.id.usercenter_main_layout_update);
		this.updateLayout.setOnClickListener(this);
		//提示view
		this.updateFlagTxt = (TextView) view
				.findViewById(R.id.usercenter_main_update_flag_view);
		//更多点击事件
		this.moreBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_more);
		this.moreBtn.setOnClickListener(this);
		//退出点击事件
		this.logoutBtn = (LinearLayout) view
				.findViewById(R.id.usercenter_main_btn_exit);
		this.logoutBtn.setOnClickListener(this);

		this.back = (ImageView) view.findViewById(R.id.back);
		this.back.setOnClickListener(this);

		FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.usercenter_main_fragment_layout);
		
		this.userCenterLoginVeiw = new UserCenterLoginVeiw(mcontext);
		this.userCenterUnLoginView = new UserCenterUnLoginView(mcontext);
		
		// The logged-out view is added last and draws on top. Both views stay visible until the
		// first updateCurrentShowView.
		frameLayout.addView(userCenterLoginVeiw);
		frameLayout.addView(userCenterUnLoginView);
	}

	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields in order, and the first match wins. The back
		// branch casts the host to SlidingActivity, so the fragment must live in one.
		if (v.equals(back)) {
			((SlidingActivity)getActivity()).showLeft();
		} else if (v.equals(this.recommandBtn)) {
			EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_recommand));
			baiduSocialShare();
		} else if (v.equals(this.settingBtn)) {
			EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_setting));
			Intent intent = new Intent();
			intent.setClass(mcontext, SettingActivity.class);
			startActivity(intent);
			TransitionUtility.RightPushInTrans(getActivity());
		} else if (v.equals(this.updateLayout)) {
			CountlyAgent.onEvent(mcontext, "UMappupdate",   "我-版本更新");
			// Update, logout, guide and sort all show the network dialog and stop when
			// CheckInternet reports no connection.
			if (!CheckInternet.getInstance(mcontext).checkInternet()) {
				CheckInternet.netDialog(mcontext);
			} else {
				EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_checkupdate));
				UpdateSoftUtil updateSoftUtil = new UpdateSoftUtil();
				updateSoftUtil.GetAppUpdateInfoFromServiceAsyncTask(mcontext,
						false).execute();
			}
		} else if (v.equals(this.moreBtn)) {
			EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_more));
			Intent intent = new Intent();
			intent.setClass(mcontext, MoreActivity.class);
			startActivity(intent);
			TransitionUtility.RightPushInTrans(getActivity());
		} else if (v.equals(this.logoutBtn)) {
			if(!CheckInternet.getInstance(mcontext).checkInternet()){
				CheckInternet.netDialog(mcontext);
			}else{
				EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_logout));
				// The stored user info may be null. logoDialog then skips the SSO cleanup task.
				UserInfoVO userInfo=UserInfoShareprefrence.getInstance(mcontext).getUserInfo();
				logoDialog(userInfo);
			}
		} else if(v.equals(this.useGuideBtn)){
			if(!CheckInternet.getInstance(mcontext).checkInternet()){
				CheckInternet.netDialog(mcontext);
			}else{
				EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_useGuide));
				IntentToActUtil.getInstance().IntentToURLBrowerByTitleAct(getActivity(),getString(R.string.usercenter_useGuide),AppUrls.USER_GUIDE);
			}
		}else if(v.equals(this.editSortBtn)){
			if(!CheckInternet.getInstance(mcontext).checkInternet()){
				CheckInternet.netDialog(mcontext);
			}else{
				EpStatisticsUtility.onEvent(mcontext, getString(R.string.usercenter_module), getString(R.string.usercenter_edit_sort));
				// A second connectivity check through NetworkUtils. If it fails, a toast is shown
				// instead of opening the group screen.
				if (NetworkUtils.isNetworkConnected(mcontext) == true) {
					Intent it = new Intent(mcontext, ManageGroup.class);
					startActivity(it);
				} else {
					Toast.makeText(mcontext, "无网络，请连接网络", Toast.LENGTH_LONG).show();
				}	
			}
		}
	}
	
	/**
	 * @desc 百度分享
	 */
	private void baiduSocialShare(){
		// Share content is a title, a text, the download URL and the app icon bitmap. It is shown
		// over the activity's decor view with the client id read from the social config.
		ShareContent shareContent = new ShareContent( getString(R.string.usercenter_recommand_title),
				getString(R.string.usercenter_recommand_share_content), AppUrls.getDownloadUrl());
		shareContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		String clientID = SocialConfig.getInstance(mcontext).getClientId( MediaType.BAIDU);
		SocialShare.getInstance(mcontext, clientID).show(
				mcontext.getWindow().getDecorView(), shareContent,
				SocialShare.UIWidgetStyle.DEFAULT, new BaiduSocialShareDefaultListener());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//加入密码打开
		if(Util.isOpenpw()&&AppUseStateShareService.getInstance(mcontext).isOpenMyPD())
		{			
			// The flag is cleared before the password screen starts, so coming back to this
			// fragment does not open it again.
			Util.setOpenpw(false);			
			Intent intent = new Intent();
			intent.setClass(mcontext,OpenPdActivity.class);			
			startActivity(intent);
		}
	    // Runs on every resume, whether or not the password screen was launched.
	    refresh();
	}
	
	private void refresh(){
		// Flag 0, so a resume never shows the logout toast.
		updateCurrentShowView(0);
		if(userCenterLoginVeiw!=null){
			userCenterLoginVeiw.refresh();
		}
	}
	
	/**
	 * 更新现实视图 
	 * 
	 * @param flag 未登录时为1则提示注销成功
	 */
	private void updateCurrentShowView(int flag){
		// While logged out, every call resets the global login flag and asks SlidingActivity to
		// update its index, its settings and its group name.
		if (UserInfoShareprefrence.getInstance(mcontext).getLoginState()) {
			// INVISIBLE keeps the hidden view's layout space. The logout button uses GONE, so it
			// gives up its space.
			userCenterLoginVeiw.setVisibility(View.VISIBLE);
			userCenterUnLoginView.setVisibility(View.INVISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			Util.setLoginState(true);
			SlidingActivity.getInstance().updateIndexHandel();
			SlidingActivity.getInstance().updateMoresetHandel();
			SlidingActivity.getInstance().setGroupNmae();
			if(flag==1){
				Toast.makeText(mcontext, "注销成功", Toast.LENGTH_LONG).show();
			}
			userCenterLoginVeiw.setVisibility(View.INVISIBLE);
			userCenterUnLoginView.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.GONE);
		}
	}

	/**
	 *  退出dossier登录时弹出对话框
	 */
	private void logoDialog(final UserInfoVO userInfo) {
		// The dialog is shown before it is configured. Only the right button gets a listener here.
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(R.drawable.afdu_i_18exit, getString(R.string.logout_dialog_title));
		dialog.setContent(getString(R.string.logout_dialog_content));
		dialog.setBtnName(null, getString(R.string.logout_dialog_btn_cancle),
				getString(R.string.logout_dialog_btn_ok));
		dialog.setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener() {
			@Override
			public void onButtonClick(View arg0) {
				// The local cleanup runs only once the user confirms the logout.
				Util.stopDownService(mcontext);
				Util.stopUpService(mcontext);
			 
				SlidingActivity.getInstance().StopSynchronousIndexHandel();
				Util.setMessgesize(0);

				String bindbaidudevice=MySharedPreferences.getBindBaiduDevice(mcontext);
				// The stored binding must hold at least two comma-separated parts, because indexes
				// 0 and 1 are read without a check.
				if (!Util.IsNull(bindbaidudevice).isEmpty()){
				String[] baidu=bindbaidudevice.split(",");
				new BindBaiduDeviceTask().execute(""+baidu[0],""+baidu[1]);
				}

				// Sort and group preferences are reset to their preset values.
				MySharedPreferences.setSort(mcontext, "就诊时间");
				MySharedPreferences.setGroupname(mcontext, "全部病历");//设置城全部病历
				// Cancels every reminder alarm of the current user and turns the remind-all
				// preference off.
				stopremind();
				if (userInfo != null) {
					new DelSSOInfoAsyncTask(mcontext, userInfo).execute();
				}
				// The callback passes flag 1. If the stored state then reads logged out, the
				// logged-out view appears with the logout-success toast.
				new LogoutLoginAsyncTask(getActivity(), EpSessionKeyUtility.getInstance(mcontext).getSessionkeyBuildeInfo(),new AfterLogoutCallback() {
					@Override
					public void afterLogoutData() {
						updateCurrentShowView(1);
					}
				}).execute();
			}
		});
	}
	
	/**
	 * Not a Fragment override, so it only runs when a caller invokes it. It returns false for
	 * every key, so no key is ever consumed.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
		}
		return false;
	}
	//停止闹钟提醒
		public void stopremind()
		{
			user_RemindDao=new User_RemindDao(mcontext);
			// Reminders are looked up by the current user id as a string.
			ArrayList<User_Remind>  user_Reminds=user_RemindDao.findUserAll(""+Util.getCurrentUserId(mcontext));
			for(int i=0;i<user_Reminds.size();i++)
			{
				// remindtimes is parsed as an int. A non-numeric value throws
				// NumberFormatException and stops the loop.
				setNever(Integer.parseInt(user_Reminds.get(i).getRemindtimes()),user_Reminds.get(i).getReminditemid(),user_Reminds.get(i).getRemindcontent());
				
			}
			MySharedPreferences.setRemindAll(mcontext, false); 
		}
		
		public void setNever(int remindtimes,String  reminditemid,String RemindContent)
		{ 
			// Rebuilds the intent with the same receiver, action and request code used when the
			// alarm was set, so getBroadcast returns a matching PendingIntent for cancel. For
			// example, times 3, id "17" and content "x" give action "3,17,x" and request code 3.
			Intent intent = new Intent(mcontext,Alarmreceiver.class);
			intent.setAction(remindtimes+","+reminditemid+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(mcontext, remindtimes,intent, 0);
			AlarmManager alarm = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(sender);
		         
		}
		/**
		 * 隐藏时停止更新界面，显示时刷新
		 */
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// Hiding neutralises the update callback. Showing again re-reads the login state and
			// refreshes the logged-in view.
			if(hidden){
			  releaseSelf();
			}else{
			  refresh();
			}
		}

}
