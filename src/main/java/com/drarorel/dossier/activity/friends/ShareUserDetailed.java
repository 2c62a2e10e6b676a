/*
 * Shows one user's profile and lets the viewer add that user as a friend or change the remark name
 * given to them. When a network is available, the user id from the "userid" intent extra is
 * fetched from the server by GetBuddyInfo; otherwise the locally stored Friends record is used.
 * The friend field is the shared state that the click handlers, showArrow and the back logic all
 * read. Pressing back or the title bar's back view runs gobackSaveInfo, which either finishes at
 * once or first saves a changed remark with UpdateBuddyRemarkName. The shared-records and
 * joined-groups rows open a web view only when their count is non-zero.
 */
package com.drarorel.dossier.activity.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

public class ShareUserDetailed extends BaseActivity{
	private String TAG = "ShareUserDetailed";
	private Context context;
	private TextView name,work_tv,ks_tv,learning_tv,share_medicals_number,joined_groups_number;
	private ImageView head;
	private XSLImageDisplayOptions headOptions;
	private LinearLayout newcases_back_img;
	private Button quit_button;
	private EditText remark_et;
	/**
	 * Starts as an empty Friends so handlers and showArrow have an object to read before any data
	 * arrives; init or GetBuddyInfo replaces it with the cached or fetched record.
	 */
	private Friends friend = new Friends();
	private RelativeLayout already_send_records, join_group, rl_03;
	private ImageView arrow_for_already_send_records, arrow_for_join_group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareuserdetailed);
		// Keeps the soft keyboard closed on entry even though the screen contains the remark
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;

		// initView must run first, because init and setListener use the views it looks up.
		// setListener ends with showArrow, which reads friend as it stands at that moment.
		initView();
		init();
		setListener();
		// Built after init, but nothing is lost: onPostExecute, the only place that uses
		// headOptions, runs on the main thread after onCreate has returned.
		headOptions= new XSLImageDisplayOptions.Builder().cacheInMemory(false).showImageOnFail(R.drawable.personbig).showPlaceHolderImage(R.drawable.personbig).build();


	}
	private void initTitleBar(){
		newcases_back_img =(LinearLayout) findViewById(R.id.back_title_back);
		TextView titleTV = (TextView) findViewById(R.id.back_title_title);
		titleTV.setText("好友信息");
	}
	private void initView() {
		initTitleBar();
		quit_button = (Button) findViewById(R.id.quit_button);
		work_tv = (TextView) findViewById(R.id.work_tv);
		ks_tv = (TextView) findViewById(R.id.ks_tv);
		learning_tv = (TextView) findViewById(R.id.learning_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		name = (TextView) findViewById(R.id.contact_hospital);
		head = (ImageView) findViewById(R.id.haed);
		rl_03 = (RelativeLayout)findViewById(R.id.rl_03);
		already_send_records = (RelativeLayout) findViewById(R.id.already_send_records);
		join_group = (RelativeLayout) findViewById(R.id.join_group);
		joined_groups_number = (TextView) findViewById(R.id.joined_groups_number);
		share_medicals_number = (TextView) findViewById(R.id.share_medicals_number);
		arrow_for_already_send_records = (ImageView) findViewById(R.id.arrow_for_already_send_records);
		arrow_for_join_group = (ImageView) findViewById(R.id.arrow_for_join_group);
	}

	public void init() {
		String userid = getIntent().getStringExtra("userid");
		// Online, the data loads asynchronously. Offline, the local copy is used, and if no copy
		// exists the method returns, leaving the views as laid out.
		if (NetworkUtils.isNetworkConnected()) {
			GetBuddyInfo getBuddyInfo = new GetBuddyInfo();
			getBuddyInfo.execute(userid);
		} else {
			Friends cachedFriend = FriendsDao.getInstance().findFriends(userid);
			if (cachedFriend == null) {
				return;
			}
			friend = cachedFriend;

			// On the viewer's own profile the action button and rl_03 are hidden; for any friend
			// status other than "2" the button becomes an add-friend button and rl_03 is hidden.
			if (UserSystemUtil.getCurrentUserId().equals(friend.getUserID())) {
				quit_button.setVisibility(View.GONE);
				rl_03.setVisibility(View.GONE);
			} else {
				if(!friend.getFriendStatus().equals("2")){
					quit_button.setText("添加好友");
					rl_03.setVisibility(View.GONE);
				}
			}

			// The offline path fills only the hospital, remark and name; department, university,
			// counts and avatar are not set here.
			work_tv.setText("医院: "+friend.getHospital());
			if(friend.getRemarkName()!=null&&!friend.getRemarkName().equals("")){
				remark_et.setText(friend.getRemarkName());
				remark_et.setSelection(friend.getRemarkName().length());
			}else{
				remark_et.setHint("无");
			}
			name.setText(friend.getTruename());
		}

		quit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkConnected()) {
					// setUsertoFriend shows the toast once the server answers.
					setUsertoFriend s = new setUsertoFriend();
					s.execute(friend.getUserID()) ;
				}else{
					ToastWrapper.showText(R.string.no_network);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * A row whose count is empty or zero loses its arrow and is disabled, so it cannot be tapped;
	 * any other count shows the arrow and enables the row.
	 */
	private void showArrow() {
		if(numberBeZero(friend.getJoinedGroupsNumber())) {
			arrow_for_join_group.setVisibility(View.GONE);
			join_group.setEnabled(false);
		}else {
			arrow_for_join_group.setVisibility(View.VISIBLE);
			join_group.setEnabled(true);
		}

		if(numberBeZero(friend.getShareMedicalsNumber())) {
			arrow_for_already_send_records.setVisibility(View.GONE);
			already_send_records.setEnabled(false);
		}else {
			arrow_for_already_send_records.setVisibility(View.VISIBLE);
			already_send_records.setEnabled(true);
		}
	}

	/**
	 * Finishes directly on the viewer's own profile or when no remark was loaded. Otherwise it
	 * compares the stored remark with the trimmed field text, and when they differ it sends an
	 * update instead of finishing. Example: stored "Li" and typed "Li " trim to equal strings, so
	 * the screen just closes.
	 */
	private void gobackSaveInfo(){
		try {
			if(friend.getUserID().equals(UserSystemUtil.getCurrentUserId())){
				finish();
			}else{
				if(friend.getRemarkName()==null){
					finish();
				}else if(friend.getRemarkName().trim()==null){
					if(remark_et.getText().toString().trim().equals("")){
						finish();
					}else{
						Global.setFriendType("好友");
						UpdateBuddyRemarkName r=new UpdateBuddyRemarkName();
						r.execute();
					}
				}else{
					if(!friend.getRemarkName().equals(remark_et.getText().toString().trim())){
						Global.setFriendType("好友");
						UpdateBuddyRemarkName r=new UpdateBuddyRemarkName();
						r.execute();
					}else{
						finish();
					}
				}
			}
		} catch (Exception e) {
			// Any exception here, for example from a null user id or remark, is logged and the
			// screen still closes.
			LogUtil.d(TAG,"",e);
			finish();
		}
	}
	/**
	 * The response is treated as valid only if it contains "obj". Otherwise the views keep their
	 * previous content, but showArrow and the loading dismissal still run.
	 */
	public class GetBuddyInfo extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(ShareUserDetailed.this,"请稍等，数据处理中...");
		}
		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationGetBuddyInfo(context,params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if (result!=null&&result.indexOf("obj")!=-1) {
				friend = JsonShare.getJsonGetBuddyInfo(result);
				if(friend.getUserID().equals(UserSystemUtil.getCurrentUserId())){
					quit_button.setVisibility(View.GONE);
					rl_03.setVisibility(View.GONE);
				}else{
					if(!friend.getFriendStatus().equals("2")){
						quit_button.setText("添加好友");
						quit_button.setVisibility(View.VISIBLE);
						rl_03.setVisibility(View.GONE);
					}
				}
				friend.setStatus(friend.getStatus());
				work_tv.setText(String.format(getString(R.string.hospital),friend.getHospital()));
				ks_tv.setText(String.format(getString(R.string.department),friend.getDepartment()));
				name.setText(friend.getTruename());
				learning_tv.setText(String.format(getString(R.string.university),friend.getUniversity()));
				if(friend.getRemarkName()!=null&&!friend.getRemarkName().equals("")){
					remark_et.setText(friend.getRemarkName());
					remark_et.setSelection(friend.getRemarkName().length());
				}else{
					remark_et.setHint("无");
				}
				String share_medicals_number_str = String.format(getString(R.string.share_medicals_number), friend.getShareMedicalsNumber());
				share_medicals_number.setText(share_medicals_number_str);
				String joined_groups_number_str = String.format(getString(R.string.joined_groups_number), friend.getJoinedGroupsNumber());
				joined_groups_number.setText(joined_groups_number_str);
				XSLImageLoader.getInstance().displayImage(head,friend.getFriendPic(),headOptions,null);
			}
			// Runs again here because the counts may have just changed from the parsed response.
			showArrow();
			ProgressDialogWrapper.dismissLoading();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the remark can be saved before finishing. Other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gobackSaveInfo();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Saves the remark. The activity finishes only when the response contains "true", so on
	 * failure the user stays on the screen and sees the server text or the modify_fail message.
	 */
	public class UpdateBuddyRemarkName extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(ShareUserDetailed.this,"请稍等，数据处理中...");
		}
		@Override
		protected String doInBackground(String... params) {
			// Reads the EditText from the background thread and sends the untrimmed text, although
			// gobackSaveInfo compared the trimmed value.
			return HttpSetShare.SynchronizationUpdateBuddyRemarkName(context,friend.getUserID(),remark_et.getText().toString());
		}
		@Override
		protected void onPostExecute(String result) {
			if (result!=null) {
				if(result.indexOf("true")!=-1){
					finish();
				}else{
					ToastWrapper.showText(result);
				}
			}else{
				ToastWrapper.showText(R.string.modify_fail);
			}
			ProgressDialogWrapper.dismissLoading();
		}
	}
	/**
	 * Sends a friend invitation from the current user to the shown user, with no loading dialog. A
	 * response containing "true" counts as success.
	 */
	public class setUsertoFriend extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationInviteBuddy(context,UserSystemUtil.getCurrentUserId(),params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result!=null) {
				if(result.indexOf("true")!=-1){
					ToastWrapper.showText("已添加" + friend.getTruename() + "成为你的好友，请等待对方同意");
				}else{
					ToastWrapper.showText(result);
				}
			}else{
				ToastWrapper.showText(R.string.modify_fail);
			}
		}
	}
	/**
	 * The back-view listener is wrapped in try/catch, so a failure there is logged and does not
	 * stop the row listeners below from being attached.
	 */
	private void setListener() {
		try {
			newcases_back_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					gobackSaveInfo();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}catch(Exception e) {
			LogUtil.e(TAG,"",e);
		}

		already_send_records.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This repeats the check in showArrow, so a zero count is ignored even if the row
				// was left enabled; the click is still tracked before returning.
				if(numberBeZero(friend.getShareMedicalsNumber())) {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				openSocialWebView(friend.getShareMedicalsUrl());
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		}));

		join_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(numberBeZero(friend.getJoinedGroupsNumber())) {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				openSocialWebView(friend.getJoinedGroupsUrl());
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		showArrow();
	}

	/**
	 * Null or empty counts as zero, "0" gives true and "3" gives false. Text that is not an
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	private boolean numberBeZero(String number) {
		if(TextUtils.isEmpty(number)) {
			return true;
		}
		return Integer.parseInt(number) == 0;
	}

	/**
	 * Opens the URL in SocialWebViewActivity without adding a session key or a share button, and
	 * with the menu and progress bar shown.
	 */
	private void openSocialWebView(String url) {
		final XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder().setURL(url)
				.shouldAddSessionKey(false)
				.shouldShowShareButton(false)
				.shouldShowMenu(true)
				.shouldShowCloseButton(false)
				.shouldShowProgressBar(true)
				.build();
		XSLWebViewActivity.go(context, SocialWebViewActivity.class, options);
	}
}
