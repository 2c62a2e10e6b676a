/*
 * Hosts a two-pane sliding screen: a MoreSet fragment fills the left frame, and several screen
 * fragments share the center frame, with only the one under currentTag left visible. Each switch
 * looks a fragment up by its tag, creates and adds it only on first use, and otherwise hides the
 * previous one and shows the reused instance. The msgType extra from the launching or a later
 * intent picks the follow-up list, the message list or the medical record list. While resumed, a
 * single-thread executor polls listDataHasChanged every 300 ms so that many update calls become
 * one list refresh on the UI thread.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.AlvaTor.Brower.URLBrowerByTitleActivity;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.R;
import com.drarorel.dossier.discover.BaseWebViewFragment;
import com.drarorel.dossier.activity.messge.MesegeListActivity;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.activity.share.ShareListActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.FollowupPatientListFragment;
import com.drarorel.dossier.medicalrecord.activity.slider.SlidermenuSwitchInterface;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.SlidingMenu;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 主Activity按钮点击事件定义
 */
public class SlidingActivity extends FragmentActivity implements SlidermenuSwitchInterface {

	/**
	 * Values that updateRightFragment switches on, each selecting one center fragment; a value
	 * with no case leaves the center unchanged but still slides it into view.
	 */
	public final static int FLAG_MEDICAL_RECORD = 0;
	public final static int FLAG_SHARE_ZONE = 1;
	public final static int FLAG_MY_PEER = 2;
	public static final int FLAG_MY_MESSAGE = 3;
	public static final int FLAG_MY_FEEDBACK = 4;
	public final static int FLAG_MY_USERBACK = 5;
	public final static int FLAG_MY_XSLSJ = 6;
	public static final int FLAG_FOLLOW_UP_PATIENTS = 7;

	/**
	 * Fragment manager tags used to find an existing instance, so each center screen is created
	 * once and afterwards only hidden or shown.
	 */
	private static final String TAG_USERCENTERACTIVITY = "userCenterActivity";
	private static final String TAG_INDRXACTIVITY = "indrxActivity";
	private static final String TAG_FRIENDACTIVITY = "friendActivity";
	private static final String TAG_MESSAGEACTIVITY = "messageActivity";
	private static final String TAG_FOLLOWUPLISTFRAGMENT = "followuppatientfragment";
	private static final String TAG_URLBROWERACTIVITY = "urlBrowerActivity";
	private static final String TAG_SHAREACTIVITY = "shareActivity";
	private static final String TAG_FBACTIVITY = "fbActivity";
	/**
	 * Tag of the fragment now shown in the center; every switch hides whatever the manager finds
	 * under this tag before it overwrites it.
	 */
	private String currentTag = "";
	private String TAG = "SlidingActivity";
	
	/**
	 * Reassigned from a tag lookup at the start of each switch, then set to the newly shown
	 * fragment at its end.
	 */
	private Fragment currentFragment;
	private MoreSet moreSet;
	/**
	 * Set in onCreate, so getInstance returns null until the first instance is created and
	 * afterwards returns the most recently created one.
	 */
	private static SlidingActivity instance;
	private Context context;
	private SlidingMenu mSlidingMenu;
	private IndrxActivity indrxActivity;
	/**
	 * A new executor is created in every onResume and shut down in onPause, so polling runs only
	 * while resumed.
	 */
	private ScheduledThreadPoolExecutor executor;
	/**
	 * Set by updateIndexHandel and cleared by the polling task, so several calls within one 300 ms
	 * period cause a single refresh.
	 */
	private boolean listDataHasChanged;
	private int fromPatientInfomation;
	/**
	 * Time of the last back press that showed the exit toast; zero until the first press.
	 */
	private long firstTime = 0;
	
	//首页"我的消息"
	private String msgType;
	/**
	 * Intent extra read in onCreate; its default is FLAG_MEDICAL_RECORD, and only the value 1
	 * opens the follow-up list.
	 */
	public static final String KEY_SOURCE = "source";
	/**
	 * A msgType equal to this, compared ignoring case, routes to the follow-up list instead of the
	 * message list.
	 */
	public static final String MESSAGE_FOLLOWUP = "5";
	
	public static SlidingActivity getInstance() {
		return instance;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.slidingmain);
		context = this;
		
		// Receiver for the home key press; it is unregistered in onDestroy.
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homePressReceiver, homeFilter);
        
		mSlidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame,
				null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));
		
		try{
			// Takes msgType from the launching intent; null means a plain launch that shows the
			// medical record list.
			if(msgType == null)
				msgType = getIntent().getStringExtra("msgType");
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			moreSet = new MoreSet();
			moreSet.setSlidingMenuSwitchInterface(this);
			ft.replace(R.id.left_frame, moreSet);
			// Routing: "5" opens the follow-up list, any other non-null value opens the message
			// list with msgType as an argument, and null opens the medical record list.
			if(msgType != null){
				if(MESSAGE_FOLLOWUP.equalsIgnoreCase(msgType)){
					willShowFollowupScreen(ft);
				}else{
					willShowMessageScreen(ft);
				}
			}else{
				willShowMedicalRecordList(ft);
			}

			// commitAllowingStateLoss commits even after the state has been saved instead of
			// throwing IllegalStateException.
			ft.commitAllowingStateLoss();
			showRight();
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		fromPatientInfomation = getIntent().getIntExtra(KEY_SOURCE, FLAG_MEDICAL_RECORD);
		if(fromPatientInfomation == 1){
			// commitAllowingStateLoss runs asynchronously, so the pending add is forced through
			// here; otherwise updateRightFragment's tag lookup would find nothing and add a second
			// follow-up fragment.
			getSupportFragmentManager().executePendingTransactions();
			updateRightFragment(FLAG_FOLLOW_UP_PATIENTS);
		}
	}
	
	/**
	 * 显示病历列表
	 *
	 */
	private void willShowMedicalRecordList(FragmentTransaction ft){
		// Only stages hide, add and show operations on the caller's transaction; the caller must
		// commit it.
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // Reusing the tagged instance keeps repeated calls from stacking several list fragments in
        // center_frame.
        indrxActivity = (IndrxActivity) getSupportFragmentManager().findFragmentByTag(TAG_INDRXACTIVITY);
        if (indrxActivity == null) {
        	indrxActivity = new IndrxActivity();
        	indrxActivity.setSlidingMenuSwitchInterface(this);
            ft.add(R.id.center_frame, indrxActivity, TAG_INDRXACTIVITY);
        } else {
            ft.show(indrxActivity);
        }
        currentTag = TAG_INDRXACTIVITY;
        currentFragment = indrxActivity;

        Log.d(TAG,"currentTAG:"+currentTag);
	}
	
	/**
	 * 显示我的消息
	 *
	 */
	private void willShowMessageScreen(FragmentTransaction ft){
		// Same pattern as willShowMedicalRecordList; msgType is passed as an argument only when
		// the fragment is first created, and an existing instance is just shown without reloading.
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        MesegeListActivity messageListActivity = (MesegeListActivity) getSupportFragmentManager()
                .findFragmentByTag(TAG_MESSAGEACTIVITY);
        if (messageListActivity == null) {
            messageListActivity = new MesegeListActivity();
            if(msgType != null){
            	Bundle bundle = new Bundle();
            	bundle.putString("msgType", msgType);
            	messageListActivity.setArguments(bundle);
            }
            messageListActivity.setSlidingMenuSwitchInterface(this);
            ft.add(R.id.center_frame, messageListActivity,
                    TAG_MESSAGEACTIVITY);
        } else {
            ft.show(messageListActivity);
        }
        currentTag = TAG_MESSAGEACTIVITY;
        currentFragment = messageListActivity;
        Log.d(TAG,"currentTAG:"+currentTag);
	}
	
	/**
	 * 显示要复诊的病人列表
	 *
	 */
	private void willShowFollowupScreen(FragmentTransaction ft){
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // No slide-menu interface is set on this fragment, unlike the list and message fragments.
        FollowupPatientListFragment followupPatientlistFragment = 
        	(FollowupPatientListFragment) getSupportFragmentManager().findFragmentByTag(TAG_FOLLOWUPLISTFRAGMENT);
        if (followupPatientlistFragment == null) {
        	followupPatientlistFragment = new FollowupPatientListFragment();
            ft.add(R.id.center_frame, followupPatientlistFragment,
            		TAG_FOLLOWUPLISTFRAGMENT);
        } else {
            ft.show(followupPatientlistFragment);
        }
        currentTag = TAG_FOLLOWUPLISTFRAGMENT;
        currentFragment = followupPatientlistFragment;
        Log.d(TAG,"currentTAG:"+currentTag);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("SlidingActivity.onNewIntent");
		try{
			if(intent != null){
				// An intent without a msgType extra sets msgType to null, so nothing switches and
				// only a warning is logged; a null intent keeps the previous msgType.
				msgType = intent.getStringExtra("msgType");
				System.out.println("msgType = "+ msgType);
			}
			if(msgType != null){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if(MESSAGE_FOLLOWUP.equalsIgnoreCase(msgType)){
					willShowFollowupScreen(ft);
				}else{
					// Uses the refreshing variant so that an already existing message list reloads
					// for the new msgType.
					willShowAndRefreshMessageScreen(ft);
				}
				
				ft.commitAllowingStateLoss();
				showRight();
			}else{
				Log.w(TAG, "msgType is null.");
			}
			
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}
		super.onNewIntent(intent);
	}
	/**
	 * Unlike willShowMessageScreen it puts no arguments on a new fragment; it calls
	 * refreshInfo(msgType) on the new or the existing instance.
	 */
	private void willShowAndRefreshMessageScreen(FragmentTransaction ft){
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        MesegeListActivity messageListActivity = (MesegeListActivity) getSupportFragmentManager()
                .findFragmentByTag(TAG_MESSAGEACTIVITY);
        if (messageListActivity == null) {
            messageListActivity = new MesegeListActivity();
            messageListActivity.setSlidingMenuSwitchInterface(this);
            ft.add(R.id.center_frame, messageListActivity,
                    TAG_MESSAGEACTIVITY);
        } else {
            ft.show(messageListActivity);
        }
        logFragmentsInfo();
        messageListActivity.refreshInfo(msgType);
        
        currentTag = TAG_MESSAGEACTIVITY;
        currentFragment = messageListActivity;
        Log.d(TAG,"currentTAG:"+currentTag);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The task runs at once and then every 300 ms; clearing the flag before refreshList means
		// a change flagged during a refresh starts another pass.
		executor = new ScheduledThreadPoolExecutor(1);
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (listDataHasChanged) {
					listDataHasChanged = false;
					refreshList();
				}

			}
		}, 0, 300, TimeUnit.MILLISECONDS);
		CountlyAgent.onResume(this);
		// On every resume with a logged-in user, the DAO gets the current user id, turned into a
		// String by concatenation.
		if(UserSystemUtil.hasUserLogin())
			MedicalRecordDao.getInstance(context).updateUserId(Util.getUserId(context)+"");
		
		
	}
	
	/**
	 * 刷新病案列表
	 */
	private void refreshList(){
		// Runs on the executor thread; UI work is posted to the main thread and happens only if
		// the list fragment exists and is visible.
		if (indrxActivity != null && indrxActivity.isVisible()) {
			Runnable refresUITask = new Runnable(){
				@Override
				public void run() {
					indrxActivity.sendMessage("2");
				}
		};
		runOnUiThread(refresUITask);
		}
	}

	@Override
	protected void onPause() {
		// shutdown stops further periodic runs; the next onResume builds a fresh executor.
		executor.shutdown();
		super.onPause();
		CountlyAgent.onPause(this);

	}

	@Override
	public void updateRightFragment(int flag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		try {
			switch (flag) {
			case FLAG_MEDICAL_RECORD:
				indrxActivity = (IndrxActivity) getSupportFragmentManager()
						.findFragmentByTag(TAG_INDRXACTIVITY);
				if(indrxActivity == null){
					indrxActivity = new IndrxActivity();
					indrxActivity.setSlidingMenuSwitchInterface(this);
					addFragment(ft, indrxActivity, TAG_INDRXACTIVITY);
				}else{
					switchFragment(ft, indrxActivity, TAG_INDRXACTIVITY);
				}
				break;
			case FLAG_MY_PEER:// 我的同道
				FriendsListActivity friendsListActivity = (FriendsListActivity) getSupportFragmentManager()
						.findFragmentByTag(TAG_FRIENDACTIVITY);
				if (friendsListActivity == null) {
					friendsListActivity = new FriendsListActivity();
					addFragment(ft, friendsListActivity, TAG_FRIENDACTIVITY);
				} else {
					switchFragment(ft, friendsListActivity, TAG_FRIENDACTIVITY);
				}
			
				break;
			case FLAG_SHARE_ZONE:// 共享专区
				ShareListActivity shareAcitvity = (ShareListActivity) getSupportFragmentManager()
						.findFragmentByTag(TAG_SHAREACTIVITY);
				if (shareAcitvity == null) {
					shareAcitvity = new ShareListActivity();
					addFragment(ft, shareAcitvity, TAG_SHAREACTIVITY);
				} else {
					switchFragment(ft, shareAcitvity, TAG_SHAREACTIVITY);
				}
				break;
			case FLAG_MY_FEEDBACK:// 意见反馈
				FeedbackActivity userbackActivity = (FeedbackActivity) getSupportFragmentManager()
						.findFragmentByTag(TAG_FBACTIVITY);
				// The home intent is built only when the fragment is created, so the session key
				// and email in its URL are those stored at that moment.
				if (userbackActivity == null) {
					Intent intent = getFeedbackHomeIntent();
					userbackActivity = new FeedbackActivity();
					userbackActivity.setHomeIntent(intent);
					addFragment(ft, userbackActivity, TAG_FBACTIVITY);
				} else {
					switchFragment(ft, userbackActivity, TAG_FBACTIVITY);
				}
				break;

			case FLAG_MY_USERBACK:// 用户中心
				UserCenterActivity userCenterActivity =  (UserCenterActivity) getSupportFragmentManager()
					.findFragmentByTag(TAG_USERCENTERACTIVITY);
				if(userCenterActivity == null){
					userCenterActivity = new UserCenterActivity();
					addFragment(ft, userCenterActivity, TAG_USERCENTERACTIVITY);
				}else{
					switchFragment(ft, userCenterActivity, TAG_USERCENTERACTIVITY);
				}
				break;
			case FLAG_MY_XSLSJ:// 新术林食间
				BaseWebViewFragment urlBrowerActivity = (BaseWebViewFragment) getSupportFragmentManager()
						.findFragmentByTag(TAG_URLBROWERACTIVITY);
				if (urlBrowerActivity == null) {
					urlBrowerActivity = new BaseWebViewFragment();
					addFragment(ft, urlBrowerActivity, TAG_URLBROWERACTIVITY);
				} else {
					switchFragment(ft, urlBrowerActivity, TAG_URLBROWERACTIVITY);
				}
				break;
			case FLAG_MY_MESSAGE:
				MesegeListActivity messageListActivity = (MesegeListActivity) getSupportFragmentManager()
					.findFragmentByTag(TAG_MESSAGEACTIVITY);
				if (messageListActivity == null) {
					messageListActivity = new MesegeListActivity();
					messageListActivity.setSlidingMenuSwitchInterface(this);
					addFragment(ft, messageListActivity, TAG_MESSAGEACTIVITY);
				} else {
					switchFragment(ft, messageListActivity, TAG_MESSAGEACTIVITY);
				}
				break;
			case FLAG_FOLLOW_UP_PATIENTS:
				FollowupPatientListFragment followupPatientlistFragment = 
					(FollowupPatientListFragment) getSupportFragmentManager().findFragmentByTag(TAG_FOLLOWUPLISTFRAGMENT);
				if (followupPatientlistFragment == null) {
					followupPatientlistFragment = new FollowupPatientListFragment();
		            addFragment(ft, followupPatientlistFragment, TAG_FOLLOWUPLISTFRAGMENT);
				} else {
					switchFragment(ft, followupPatientlistFragment, TAG_FOLLOWUPLISTFRAGMENT);
				}
				break;
			default:
				break;
			}
			Log.d(TAG,"current:"+currentFragment);
			showRight();
			// Every call that does not throw ends with the center slid into view and the flag set
			// to false.
			Util.setIsLeft(false);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 切换fragment
	 * @param ft
	 * @param fragment
	 * @param tag
	 */
	private void switchFragment(FragmentTransaction ft, Fragment fragment, String tag){
		// Hides the fragment under the old currentTag, shows the target, commits, and then records
		// the target as current.
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
		ft.show(fragment);
		ft.commitAllowingStateLoss();
		currentTag = tag;
		currentFragment = fragment;
	}
	
	/**
	 * 添加fragment
	 * @param ft
	 * @param fragment
	 * @param tag
	 */
	private void addFragment(FragmentTransaction ft, Fragment fragment, String tag){
		// Same as switchFragment but adds the fragment to center_frame under its tag, after giving
		// it msgType as an argument.
		currentFragment = getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        setArguments(fragment);
        ft.add(R.id.center_frame, fragment, tag);
        ft.commitAllowingStateLoss();
        currentTag = tag;
        currentFragment = fragment;
	}
	
	/**
	 * 设置数据参数
	 * @param fragment
	 */
	private void setArguments(Fragment fragment){
		// Arguments are set only when msgType is non-null, and before the add, while the fragment
		// is not yet attached.
		if(msgType != null){
			Bundle bundle = new Bundle();
			bundle.putString("msgType", msgType);
			fragment.setArguments(bundle);
		}
	}
	

	/**
	 * Builds an intent for URLBrowerByTitleActivity: FEEDBACK plus the app versionName plus a
	 * sessionKey parameter, and also an email parameter encoded with Uri.encode when the stored
	 * email, passed through Util.IsNull, is not empty.
	 */
	private Intent getFeedbackHomeIntent() {
		Intent intent = new Intent();
		String sessionkey = UserInfoShareprefrence.getInstance(context)
				.getLocalSessionKey();
		intent.putExtra("param_item", "产品反馈");
		if (Util.IsNull(UserInfoShareprefrence.getInstance(context).getEmail())
				.isEmpty()) {
			intent.putExtra("URL", AppUrls.FEEDBACK
					+ XSLApplication.appVersionInfo().versionName
					+ "&sessionKey=" + sessionkey);
			intent.setClass(context, URLBrowerByTitleActivity.class);
		} else {
			intent.putExtra("URL", AppUrls.FEEDBACK
					+ XSLApplication.appVersionInfo().versionName
					+ "&sessionKey=" + sessionkey + "&email="
					+ Uri.encode(UserInfoShareprefrence.getInstance(context).getEmail()));
			intent.setClass(context, URLBrowerByTitleActivity.class);
		}
		return intent;
	}

	@Override
	public void showLeft() {
		// The user shown in MoreSet is set again when Util.hasNotLogin is true, before the left
		// pane opens.
		if (Util.hasNotLogin(context)) 
			moreSet.setUser();
		mSlidingMenu.showLeftView();
	}

	@Override
	public void showRight() {
		mSlidingMenu.showRightView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is used first to close the list fragment's popup window; otherwise two
		// presses within 2000 ms finish the activity. Example: a press at 10000 ms shows the toast
		// and stores 10000; a press at 11500 (1500 ms later) finishes, while one at 12500 shows
		// the toast again. Other keys return false, which reports them as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//ShowPopWindow的状态，如果是展开状态，则表示接下来的返回操作应该是关闭转诊页面
			//转诊页打开的话，先关闭转诊。
			if(indrxActivity != null && indrxActivity.closePopWindow()){
			}
			else{
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					Toast.makeText(this, R.string.mainact_back_again, Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
				} else {
					if (!Util.isIsLeft())
						Util.setIsLeft(false);
					((Activity) context).finish();
				}
			}

			return true;
		}
		return false;
	}

	

	

	@Override
	protected void onDestroy() {
		try {
            // Any exception from unregistering is ignored so onDestroy always reaches super.
            unregisterReceiver(homePressReceiver);
        } catch (Exception e) {
        }
		
		super.onDestroy();
	}



	@Override
	public void updateLeftView() {
		moreSet.updateLeftView();
	}



	@Override
	public void updateSynchronousIndexHandel(String syncTime) {
		// Passes syncTime to the list fragment and at once posts the end-of-sync message to
		// MoreSet; nothing happens while the list fragment does not exist.
		if (indrxActivity != null){
			indrxActivity.SynchronoussendMessage(syncTime);//开始同步 刷新病案列表
			StopSynchronousIndexHandel();
		}
	}



	@Override
	public void StopSynchronousIndexHandel() {
		// No what, arg or obj is set on this Message before it is sent.
		Message msg = new Message();
		
		moreSet.Synchronoushandler.sendMessage(msg);//结束同步 设置最后同步时间
	}



	@Override
	public void updateIndexHandel() {
		// Only sets the flag; the refresh comes on the next executor poll, at most 300 ms later
		// while resumed, or on the immediate first poll after the next onResume.
		listDataHasChanged = true;
	}



	@Override
	public void setGroupNmae() {
		// Does nothing until the medical record list fragment exists.
		if(indrxActivity != null)
			indrxActivity.SetGroupNmae();
	}
	
	/**
	 * 右侧切换到病历列表
	 */
	@Override
	public void updateShareListHandel() {
		// Going through updateRightFragment also slides the center into view and calls
		// Util.setIsLeft(false).
		updateRightFragment(FLAG_MEDICAL_RECORD);
	}
	
	/**
	 * 更新moreset
	 */
	@Override
	public void updateMoresetHandel() {
		// Posts a Message with no fields set to MoreSet's handler.
		Message msg = new Message();
		moreSet.handler.sendMessage(msg);
	}
	
	/**
	 * On ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", it opens the left pane when
	 * Util.IsLeft is set, and it calls Util.setOpenpw(true) on every such home press.
	 */
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null
						&& reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					if (Util.IsLeft)// 判断首页是否显示在左边
						
						mSlidingMenu.showLeftView();
					Util.setOpenpw(true);
				}
			}
		}
	};
	
	public void logFragmentsInfo(){
		// Logs each fragment the manager holds; a null list is skipped.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null && fragments.size() >= 0){
			for(Fragment fragment : fragments){
				Log.d(TAG, "已存在的fragment："+fragment.toString());
			}
		}
	}
}
