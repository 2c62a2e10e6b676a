/*
 * Shows the detail screen for one share: either a grid of shared images or a shared medical record
 * with its timeline entries, followed by a list of text and voice comments. init first renders a
 * copy cached in the local DAOs when one exists, and in both branches it then starts
 * GetShareDetail to fetch the share from the server. The async tasks fill the shared
 * jsonShareImageMedicalRecordList and the three parallel lists shareComments, friends and
 * replyFriends, then post to sharehandler, which rebuilds the header and a new list adapter. Voice
 * comments are recorded by SpeexRecorder on its own thread, timed by mRecorderHandler and shown in
 * an overlay view added to the WindowManager. A record created by another user can be saved as the
 * current user's own through SaveShareRecordTask.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.adapter.ShareDetailsListAdapter;
import com.drarorel.dossier.asynctask.ShareListHttpTask;
import com.drarorel.dossier.asynctask.ShareMedicalrecordListHttpTask;
import com.drarorel.dossier.audio.SpeexRecorder;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.ShareChart_TimelineDao;
import com.drarorel.dossier.dao.ShareCommentDao;
import com.drarorel.dossier.dao.ShareEvent_Attach_RDao;
import com.drarorel.dossier.dao.ShareGroupDao;
import com.drarorel.dossier.dao.ShareInfoDao;
import com.drarorel.dossier.dao.ShareInfoDetailDao;
import com.drarorel.dossier.dao.ShareInfoTagDao;
import com.drarorel.dossier.dao.ShareMedicalRecord_AffixDao;
import com.drarorel.dossier.dao.ShareMedicalrecordDao;
import com.drarorel.dossier.dao.ShareUserDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.MoreSet;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonShareImageMedicalRecordList;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.SaveRecordResponseResult;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.model.ShareGroup;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.model.ShareInfoTag;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 
 * 分享详情页面
 * 
 *
 */
public class ShareDetailsActivity extends Activity {
	private String TAG = "ShareDetailsActivity";// log
	private ProgressDialog mDialog;
	private EditText editContent;
	private Button btnSend, btnRecord, btnInputAndRecord;
	private Context context;
	// 添加表头
	private View mHeaderView;
	private TextView address, introducer, email, tel, cell, contact_name,
			ative_user_name, share_gruopname, share_time, diagnoses,
			gender_age, patientBirthday, patient_occupation, idcard_number,
			patient_name, navigation_refresh, basicInformation;
	private ImageView newcases_back_img;
	private ListView sharedetails_list;
	/**
	 * item picks the list scroll position in notifyListview: "top" or null scrolls to the first
	 * row, and any other value scrolls to the last comment. It starts as the "item" intent extra,
	 * becomes "end" after a refresh or a posted comment, and becomes "top" after older comments
	 * are loaded.
	 */
	private String item, ShareUID;
	/**
	 * Image entries of an image share, assigned in initImageUI from
	 * jsonShareImageMedicalRecordList; setView reads it by index when it builds the thumbnail
	 * grid.
	 */
	private ArrayList<ShareInfoDetail>shareInfoDetails;
	private ShareUserDao shareUserDao;
	private ShareInfoDao shareInfoDao;
	private ShareInfoTagDao shareInfoTagDao;
	private ShareCommentDao shareCommentDao;
	private ShareInfoDetailDao shareInfoDetailDao;
	private ShareMedicalrecordDao shareMedicalrecordDao;
	private ShareMedicalRecord_AffixDao shareMedicalRecord_AffixDao;
	private ShareChart_TimelineDao shareChart_TimelineDao;
	private ShareEvent_Attach_RDao shareEvent_Attach_RDao;
	private ShareGroupDao shareGroupDao;
	private FriendsDao friendsDao;
	/**
	 * Holds everything the screen draws: share info, the sharer as a Friends, comments, groups,
	 * tags, and either the image entries or the record with its affixes, timeline entries and
	 * event-attachment links. GetShareDetail replaces the whole object, while setComment and
	 * MoreComment change only the separate comment lists.
	 */
	private JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList = new JsonShareImageMedicalRecordList();
	/**
	 * True while the bottom bar is in voice mode (record button shown), false while the text box
	 * and send button are shown; onClickButton flips it.
	 */
	private boolean flag = false;
	/**
	 * "1" for a text comment and "2" for a voice comment; it must be set before a setComment task
	 * starts, because doInBackground branches on it.
	 */
	private String commentType;
	/**
	 * Built in setComment.doInBackground and appended to shareComments in onPostExecute when the
	 * server call returns a result.
	 */
	private ShareComment shareComment;
	private TextView case_code_type,case_code,other_case_code_type,other_case_code;
	private RelativeLayout case_codes,other_case_codes,patient_IDCard, patient_contact, patient_cell, patient_tel, patient_email,
	patient_occupations, patient_introducer, patient_address,
			patient_other_memo;
	private TextView other_memo;
	private TextView saveButton;
	private LinearLayout moreComment_ll, img_ll, share_medicalRecord_ll,attach_ll;
	private String myid;
	/**
	 * ReplyUserID is the user a text comment answers, or "0" when there is no target. ReplyContent
	 * is the exact reply prefix placed in the edit box, and getCommentSafely strips that many
	 * leading characters. ReplyTruename is the display name shown for the reply target. Both
	 * ReplyUserID and ReplyContent are cleared after a successful comment.
	 */
	private String ReplyUserID = "", ReplyContent = "", ReplyTruename;

	private ShareDetailsListAdapter shareDetailsListAdapter;

	/**
	 * Interval in milliseconds between recording timer ticks, and the delay before the first tick.
	 */
	private static final int handler_time = 1000;

	/**
	 * Blocks a second recording while one is running; it is set on ACTION_DOWN and cleared only in
	 * the onRecorderStopped callback, after the result has been handled.
	 */
	private boolean recordRunning = false;
	/**
	 * The what code of the recording timer messages, so onRecorderStopped can remove pending ticks
	 * with removeMessages.
	 */
	private static final int RECORD_TYPE = 2;
	private SpeexRecorder recorderInstance = null;
	/**
	 * When the rounded elapsed time reaches this many seconds, the timer stops the recording.
	 */
	private static final int max_second = 60;

	private String audioFilePath = "";// 录音的文件的路径

	int record_dialog_y = 0;

	/**
	 * Set by the recorder callbacks; their difference, rounded to whole seconds, decides whether a
	 * recording is long enough to send.
	 */
	long recordStartTime = 0;
	long recordStopTime = 0;
	int recordSeconds = 0;

	WindowManager mWindowManager = null;
	View dislogView = null;
	ImageView recordImage = null;
	TextView txtRecordState = null;
	
	//评论语音长度
	private int audiotime;
	//评论图片数量判断
	private int linnumber;
	/**
	 * remainder is the number of images left after full rows of three, and thislinnumber is the
	 * row index that setView's full-row branch reads. Both are set by initview just before it
	 * calls setView.
	 */
	private int remainder;
	private int thislinnumber;
	private int marginssize;
	//是否是录音还取消录音
	boolean isSendRecord = true;

	/**
	 * Parallel lists: index i of shareComments, friends and replyFriends describes the same
	 * comment (the comment, its author and its reply target). notifyListview hands these same list
	 * objects to each new adapter, so every insert or clear must keep all three lists the same
	 * length.
	 */
	ArrayList<ShareComment> shareComments = new ArrayList<ShareComment>();
	ArrayList<Friends> friends = new ArrayList<Friends>();
	ArrayList<Friends> replyFriends = new ArrayList<Friends>();

	// 刷新UI
	Handler handler = new Handler();
	/**
	 * Self-rescheduling recording timer that runs on the main thread, because the handler is
	 * created in a field initializer of the activity. Each message carries the start time. Every
	 * second it computes the rounded elapsed seconds and posts a copy of itself. At 60 seconds it
	 * stops the recorder instead of posting again, and the recorder callbacks then decide whether
	 * the recording is sent.
	 */
	Handler mRecorderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RECORD_TYPE) {
				// The start time was boxed into a Long when onRecorderStart built the first
				// message.
				long recordTime = (Long) msg.obj;

				int timeValue = (int) (System.currentTimeMillis() - recordTime);
				// Rounds to the nearest second: 2499 ms gives 2 and 2500 ms gives 3.
				int i = (timeValue + 500) / 1000;

				// A fresh message is needed because the one being handled is recycled afterwards;
				// it keeps the original start time, so elapsed time is always measured from the
				// start of the recording, not from the last tick.
				Message m = obtainMessage(RECORD_TYPE);
				m.what = RECORD_TYPE;
				m.obj = msg.obj;
				audiotime = i;
				if (i == max_second) {
					Toast.makeText(context, "录音已经达到60秒", Toast.LENGTH_SHORT)
							.show();
					// Only asks the recorder to stop; sending or discarding happens in
					// onRecorderStopped, which also removes any remaining ticks.
					stopRecord();
					dislogView.setVisibility(View.GONE);

				} else {
					sendMessageDelayed(m, handler_time);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedetails);
		context = this;
		initView();
		init();
		setListener();
	}


	/**
	 * 初始化控件
	 */

	private void initView() {

		// Finds the widgets. Most detail fields live in the inflated header layout, which is added
		// to the list as its first row, so list positions are shifted by one relative to the
		// comment lists.
		sharedetails_list = (ListView) findViewById(R.id.sharedetails_list);
		Util.closeKeyboard(context, sharedetails_list);
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		mHeaderView = LayoutInflater.from(context).inflate(
				R.layout.sharedetailsheader, null);
		attach_ll = (LinearLayout) mHeaderView
				.findViewById(R.id.attach_ll);
		// The header is added before any adapter is set. Older Android versions reject
		// addHeaderView after setAdapter.
		sharedetails_list.addHeaderView(mHeaderView);
		// A transparent cache color hint keeps the list background from turning black while it
		// scrolls.
		sharedetails_list.setCacheColorHint(0);

		// 活动用户姓名
		ative_user_name = (TextView) mHeaderView
				.findViewById(R.id.ative_user_name);
		share_gruopname = (TextView) mHeaderView
				.findViewById(R.id.share_gruopname);
		share_time = (TextView) mHeaderView.findViewById(R.id.share_time);
		moreComment_ll = (LinearLayout) mHeaderView
				.findViewById(R.id.moreComment_ll);

		// 评论 录音 输入
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnInputAndRecord = (Button) findViewById(R.id.btnInputAndRecord);
		editContent = (EditText) findViewById(R.id.editContent);
		btnSend = (Button) findViewById(R.id.btnSend);

		// 查看病历
		share_medicalRecord_ll = (LinearLayout) mHeaderView
				.findViewById(R.id.share_medicalRecord_ll);
		img_ll = (LinearLayout) mHeaderView
				.findViewById(R.id.img_ll);
		// 疾病名称
		diagnoses = (TextView) mHeaderView.findViewById(R.id.diagnoses);
		// 性别年龄
		gender_age = (TextView) mHeaderView.findViewById(R.id.gender_age);
		// 就诊日期
		patientBirthday = (TextView) mHeaderView
				.findViewById(R.id.patientBirthday);
		//病历摘要
		basicInformation = (TextView) mHeaderView.findViewById(R.id.basicInformation);

		navigation_refresh = (TextView) findViewById(R.id.navigation_refresh);

		// 患者姓名
		patient_name = (TextView) mHeaderView.findViewById(R.id.patient_name);
		//病历号类型
		case_code_type = (TextView) mHeaderView.findViewById(R.id.case_code_type);
		//病历号
		case_code = (TextView) mHeaderView.findViewById(R.id.case_code);
		// 居民身份证
		idcard_number = (TextView) mHeaderView.findViewById(R.id.idcard_number_value);
		other_case_code_type = (TextView) mHeaderView.findViewById(R.id.other_case_code_type);
		other_case_code = (TextView) mHeaderView.findViewById(R.id.other_case_code);
		// 联系人姓名
		contact_name = (TextView) mHeaderView.findViewById(R.id.contact_name);
		// 手机
		cell = (TextView) mHeaderView.findViewById(R.id.cell);
		// 电话
		tel = (TextView) mHeaderView.findViewById(R.id.tel);
		// 邮箱
		email = (TextView) mHeaderView.findViewById(R.id.email);
		// 职业
		patient_occupation = (TextView) mHeaderView
				.findViewById(R.id.patient_occupation);
		// 介绍人
		introducer = (TextView) mHeaderView.findViewById(R.id.introducer);
		// 家庭地址
		address = (TextView) mHeaderView.findViewById(R.id.address);
		// 其他备注
		other_memo = (TextView) mHeaderView.findViewById(R.id.other_memo);

		// 布局
		case_codes = (RelativeLayout) mHeaderView.findViewById(R.id.case_codes);
		other_case_codes = (RelativeLayout) mHeaderView.findViewById(R.id.other_case_codes);
		patient_IDCard = (RelativeLayout) mHeaderView
				.findViewById(R.id.idcard_number_cell);
		patient_contact = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_contact);
		patient_cell = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_cell);
		patient_tel = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_tel);
		patient_email = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_email);
		patient_occupations = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_occupations);
		patient_introducer = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_introducer);
		patient_address = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_address);
		patient_other_memo = (RelativeLayout) mHeaderView
				.findViewById(R.id.patient_other_memo);

		// The save button is inside the header and is hidden again by initImageUI for image
		// shares.
		saveButton = (TextView) mHeaderView.findViewById(R.id.share_medical_record_save_btn);

	}

	/**
	 * 初始化
	 */
	public void init() {
		// Reads the intent extras, creates one DAO per cached table, then renders the locally
		// cached share if one exists. In both branches a server fetch follows, and its result
		// redraws the screen.
		Util.clearimageCache();
		CountlyAgent.setDebugMode(true);
		item = getIntent().getStringExtra("item");
		ShareUID = getIntent().getStringExtra("ShareUID");
		// The current user id as a String; every DAO lookup below is keyed by share or record uid
		// together with this owner id.
		myid = "" + Util.getUserId(context);
		shareInfoDao = new ShareInfoDao(context);
		shareUserDao = new ShareUserDao(context);
		shareCommentDao = new ShareCommentDao(context);
		shareInfoTagDao = new ShareInfoTagDao(context);
		shareInfoDetailDao = new ShareInfoDetailDao(context);
		shareMedicalrecordDao = new ShareMedicalrecordDao(context);
		shareMedicalRecord_AffixDao = new ShareMedicalRecord_AffixDao(context);
		shareChart_TimelineDao = new ShareChart_TimelineDao(context);
		shareEvent_Attach_RDao = new ShareEvent_Attach_RDao(context);
		shareGroupDao = new ShareGroupDao(context);
		friendsDao = new FriendsDao(context);

		// Adds the recording overlay window and attaches the record button's touch handler;
		// onDestroy removes the overlay again.
		initSendBottomLayout();
		moreComment_ll.setVisibility(View.GONE);
		// A null result means nothing is cached for this user, so only the remote fetch runs and
		// the screen stays empty behind its progress dialog.
		ShareInfo shareInfo = shareInfoDao.findShareInfo(ShareUID, myid);
		if(shareInfo==null){
			new GetShareDetail().execute();
		}else{
			//本地数据查询
			jsonShareImageMedicalRecordList = new JsonShareImageMedicalRecordList();
			jsonShareImageMedicalRecordList.setShareInfo(shareInfo);
			Friends friend = new Friends();
			// The sharer is found in two steps: the share-user table gives the active user ID for
			// this share, and that ID is then looked up in the friends table.
			friend =friendsDao.findFriends(shareUserDao.findShareUserforActiveUserID(shareInfo.getShareUID(), myid));
			jsonShareImageMedicalRecordList.setFriend(friend);
			//获取评论
			replyFriends = new ArrayList<Friends>();
			friends = new ArrayList<Friends>();
			shareComments = new ArrayList<ShareComment>();
			shareComments = shareCommentDao.findAllShareComment(shareInfo.getShareUID(), myid);
			jsonShareImageMedicalRecordList.setShareComment(shareComments);
			// Both loops look up the comment author by UserID, so in the cached view replyFriends
			// and friends hold the same people at each index; comments fetched from the server get
			// their lists from JSON instead.
			for (ShareComment shareComment : shareComments) {
				Friends f = new Friends();
				f = friendsDao.findFriends(shareComment.getUserID());
				replyFriends.add(f);
			}
			jsonShareImageMedicalRecordList.setReplyFriends(replyFriends);
			for (ShareComment shareComment : shareComments) {
				Friends f = friendsDao.findFriends(shareComment.getUserID());
				friends.add(f);
			}
			jsonShareImageMedicalRecordList.setFriends(friends);
			//获取群组
			ArrayList<ShareGroup> shareGroups = new ArrayList<ShareGroup>();
			shareGroups =shareGroupDao.findAllShareGroup(shareInfo.getShareUID(), myid);
			jsonShareImageMedicalRecordList.setShareGroups(shareGroups);
			//获取标签
			ArrayList<ShareInfoTag> shareInfoTags = new ArrayList<ShareInfoTag>();
			shareInfoTags = shareInfoTagDao.findAllShareInfoTag(shareInfo.getShareUID(), myid);
			jsonShareImageMedicalRecordList.setShareInfoTags(shareInfoTags);
			//获取分享图片
			if (shareInfo.getShareType().equals("2")) {
				ArrayList<ShareInfoDetail> shareInfoDetails= new ArrayList<ShareInfoDetail>();
				shareInfoDetails =shareInfoDetailDao.findAllShareInfoDetail(shareInfo.getShareUID(), myid);
				jsonShareImageMedicalRecordList.setShareInfoDetails(shareInfoDetails);
			}else {
				MedicalRecord medicalRecord =shareMedicalrecordDao.findShareMedicalRecord(shareInfo.getShareUID(), myid);
				jsonShareImageMedicalRecordList.setMedicalRecord(medicalRecord);
				//附件
				ArrayList<MedicalRecord_Affix> medicalRecord_Affixs= new ArrayList<MedicalRecord_Affix>();
				medicalRecord_Affixs = shareMedicalRecord_AffixDao.findShareMedicalRecord_Affix(medicalRecord.getUid(), myid);
				jsonShareImageMedicalRecordList.setMedicalRecord_Affixs(medicalRecord_Affixs);
				ArrayList<Chart_Timeline> chart_Timelines= new ArrayList<Chart_Timeline>();
				chart_Timelines = shareChart_TimelineDao.findShareChart_Timeline(medicalRecord.getUid(), myid);
				jsonShareImageMedicalRecordList.setChart_Timelines(chart_Timelines);
				ArrayList<Event_Attach_R> event_Attach_Rs= new ArrayList<Event_Attach_R>();
				event_Attach_Rs = shareEvent_Attach_RDao.findShareEvent_Attach_R(medicalRecord.getUid(), myid);
				jsonShareImageMedicalRecordList.setEvent_Attach_Rs(event_Attach_Rs);

			}
			// The cached content is drawn first so the screen is filled at once; the
			// GetShareDetail started below replaces it when the server answers.
			initShareContentUI();
			// 分享条目信息UI
			initShareInfoBarUI();
			notifyListview();

			new GetShareDetail().execute();
		}
	}

	/**
	 * 设置监听
	 */

	private void setListener() {

		// Tapping the recipients line opens CheckToUser for this share.
		share_gruopname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, CheckToUser.class);
				it.putExtra("ShareUID", ShareUID);
				context.startActivity(it);
			}
		});

		// 返回
		newcases_back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 评论回复好友
		sharedetails_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Util.closeKeyboard(context, arg0);
				String bar = "";
				// Position 0 is the header view, so list position p shows comment p-1; for
				// example, tapping position 3 reads friends.get(2). The name shown prefers the
				// remark name, then the true name, then the user name.
				if (arg2 > 0) {
					ReplyUserID = friends.get(arg2 - 1).getUserID();
					if (friends.get(arg2 - 1).getRemarkName() != null
							&& !friends.get(arg2 - 1).getRemarkName().equals("")) {
						bar = friends.get(arg2 - 1).getRemarkName();
					} else if (friends.get(arg2 - 1).getTruename() != null
							&& !friends.get(arg2 - 1).getTruename().equals("")) {
						bar = friends.get(arg2 - 1).getTruename();
					} else {
						bar = friends.get(arg2 - 1).getUsername();
					}
					// The prefix text is stored so that getCommentSafely can later cut exactly
					// this many characters. For example, if bar is "Li" the box holds "回复:Li" (5
					// characters), and a typed "回复:Li ok" yields " ok".
					ReplyContent = "回复:" + bar;
					ReplyTruename = bar;
					editContent.setText(ReplyContent);
					editContent.setSelection(editContent.getText().length());
				}

			}
		});

		// 评论时点listview ListView隐藏键盘
		sharedetails_list.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.closeKeyboard(context, v);
				// Returning false lets the list still handle its own scrolling and item clicks
				// after the keyboard is closed.
				return false;
			}
		});

		// 更多评论
		moreComment_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new MoreComment().execute();

			}
		});

		// 刷新
		navigation_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMcircledetailrefresh", "分享详情刷新");
				if (NetworkUtils.isNetworkConnected(context)) {
					// A refresh only runs when online and does nothing otherwise. It empties the
					// comment lists up front and sets item to "end" so the redraw scrolls to the
					// newest comment.
					item = "end";
					shareComments.clear();
					friends.clear();
					replyFriends.clear();
					new GetShareDetail().execute();
				}

			}
		});
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saving needs a network connection. If the shared record was created by the
				// current user, a dialog explains there is nothing to save. Otherwise the record's
				// uid and privacy type are sent through SaveShareRecordTask.
				if (NetworkUtils.noNetworkConnection(context)) {
					ToastWrapper.showText(context, context.getResources()
							.getString(R.string.tipinfo_network_notfound));
				} else {
					MedicalRecord sharedMedicalRecord = jsonShareImageMedicalRecordList
							.getMedicalRecord();
					boolean isCreatedByUser = sharedMedicalRecord
							.isCreatedByUser(Util.getCurrentUserId(XSLApplication.getInstance()));
					if (isCreatedByUser) {
						showNoSaveSharedRecordDialog(getString(R.string.share_dialog_no_need_save));

					} else {
						String privacyType = sharedMedicalRecord
								.getPrivacyType();
						String medicalRecordId = sharedMedicalRecord.getUid();
						SaveShareRecordTask saveShareRecordTask = new SaveShareRecordTask(context,medicalRecordId, privacyType);
						saveShareRecordTask.execute();
					}
				}

			}
		});
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param view
	 */
	public void onClickButton(View view) {

		// Handles the two bottom-bar buttons: btnInputAndRecord switches between text and voice
		// input, and btnSend posts a text comment. Only these two ids are handled; any other view
		// id falls through without effect.
		switch (view.getId()) {
			case R.id.btnInputAndRecord:
				shareDetailsListAdapter.close();
				// flag true means voice mode is showing, so this branch returns to text mode; the
				// icon always shows the mode the next tap will switch to.
				if (flag) {
					Util.closeKeyboard(context, view);
					editContent.setVisibility(View.VISIBLE);
					btnRecord.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					flag = false;
					btnInputAndRecord.setBackgroundResource(R.drawable.tabbar_voice);
				} else {
					Util.closeKeyboard(context, view);
					flag = true;
					btnInputAndRecord.setBackgroundResource(R.drawable.tabbar_keyboard);
					editContent.setVisibility(View.GONE);
					btnRecord.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
				break;
			case R.id.btnSend:
				try {
					if (NetworkUtils.isNetworkConnected(context)) {
						// A reply is recognised by the prefix in the box. Only the part after
						// ReplyContent must be non-empty, while a plain comment only needs the
						// whole text to be non-empty. The two branches then run the same send
						// steps.
						if (editContent.getText().toString().contains("回复:")) {
							if (getCommentSafely().equals("")) {
								Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG)
										.show();
							} else {
								shareDetailsListAdapter.close();
								item = "end";
								// commentType must be "1" before the task starts, because
								// setComment reads it in doInBackground to build a text comment.
								commentType = "1";
								new setComment().execute();
								Util.closeKeyboard(context, view);

							}
						} else {
							if (editContent.getText().toString().equals("")) {

								Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT)
										.show();
							} else {

								shareDetailsListAdapter.close();
								item = "end";
								commentType = "1";
								new setComment().execute();
								Util.closeKeyboard(context, view);

							}
						}
					} else {
						Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Any failure while checking or starting the send is logged, and the bar is
					// left as it was.
					Log.e(TAG, "", e);

				}
				break;
		}
	}

	/**
	 * Returns the box text after the first ReplyContent.length() characters. If the user deleted
	 * part of the prefix so the text is now shorter, substring throws and the method returns "".
	 * With ReplyContent empty, it returns the whole text.
	 */
	private String getCommentSafely() {

		String comment = "";
		try {
			comment = editContent
					.getText()
					.toString()
					.substring(ReplyContent.length(),
							editContent.getText().toString().length());
		} catch (Exception e) {

			e.printStackTrace();
		}

		return comment;
	}

	/**
	 * Same cut as getCommentSafely but without a catch, so text shorter than ReplyContent makes
	 * substring throw StringIndexOutOfBoundsException to the caller.
	 */
	private String getContentSafely() {
		String content = "";

		content = editContent
				.getText()
				.toString()
				.substring(ReplyContent.length(),
						editContent.getText().toString().length());

		return content;
	}

	/**
	 * 底部发送录音按钮
	 */

	protected void initSendBottomLayout() {
		// The overlay view is added to the window right away but kept GONE until a recording
		// starts. Its flags make it neither focusable nor touchable, so touches reach the record
		// button beneath it.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		dislogView = LayoutInflater.from(this).inflate(R.layout.record_dialog,
				null);
		recordImage = (ImageView) dislogView.findViewById(R.id.recordImage);
		txtRecordState = (TextView) dislogView
				.findViewById(R.id.txtRecordState);
		dislogView.setVisibility(View.GONE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The size is two fifths of the first comma-separated value from getDisplayMetrics, and
		// the height equals the width. For example, "1080,1920" gives a 432 by 432 overlay.
		lp.width = Integer.parseInt(Util.getDisplayMetrics(context)
				.split(",")[0]) * 2 / 5;
		lp.height = lp.width * 5 / 5;
		mWindowManager.addView(dislogView, lp);

		btnRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Without a network, every touch event only shows a toast and no recording starts.
				if (NetworkUtils.isNetworkConnected(context)) {

					// y is relative to the button. Positions from -h to 2h count as the send zone,
					// and outside it releasing cancels. For example, with h = 100 a finger at y =
					// -150 switches to cancel. The hint text changes only when the zone changes.
					float y = event.getY();
					int h = v.getHeight();
					if (y >= -h && y <= h * 2) {
						if (!isSendRecord) {
							txtRecordState.setText("上滑 取消发送");
						}
						isSendRecord = true;
					} else {
						if (isSendRecord) {
							txtRecordState.setText("松开 取消发送");
						}
						isSendRecord = false;
					}
					switch (event.getAction()) {

						// ACTION_DOWN starts a recording only if none is running, and ACTION_UP
						// stops it; move events only update the send/cancel zone above.
						case MotionEvent.ACTION_DOWN:

							if (!recordRunning) {
								recordRunning = true;
								startRecord();
								dislogView.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_UP:
							if (recordRunning) {
								stopRecord();
								dislogView.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}

				} else {
					Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});

	}

	/**
	 * 开始录音
	 */
	public void startRecord() {

		// Every recording writes to a new file path from Global.recordConfig. The recorder runs on
		// its own thread, and the listener callbacks drive the timer, the button state and the
		// final send or discard.
		btnRecord.setText("松开结束");

		recordSeconds = 0;
		audioFilePath = "";

		audioFilePath = Global.recordConfig.createNewAudioFilePath();
		recorderInstance = new SpeexRecorder(audioFilePath);

		Thread th = new Thread(recorderInstance);

		th.start();
		recorderInstance.setRecording(true);

		recorderInstance
				.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {

					@Override
					public void onRecorderStart() {
						// The first tick is posted one second after the start, and each tick
						// carries the start time so elapsed time is measured from it.
						recordStartTime = System.currentTimeMillis();

						Message msg = mRecorderHandler.obtainMessage();
						msg.obj = System.currentTimeMillis();
						msg.what = RECORD_TYPE;
						mRecorderHandler.sendMessageDelayed(msg, handler_time);
					}

					@Override
					public void onRecorderStopping() {
						recordStopTime = System.currentTimeMillis();

						// Button changes are posted to the handler created on the main thread, so
						// the view is updated there.
						handler.post(new Runnable() {

							@Override
							public void run() {

								btnRecord.setEnabled(false);

							}
						});
					}

					@Override
					public void onRecorderStopped() {
						// Removing pending ticks stops the timer so it cannot call stopRecord
						// again after this recording.
						mRecorderHandler.removeMessages(RECORD_TYPE);

						handler.post(new Runnable() {

							@Override
							public void run() {
								// The duration is rounded to whole seconds. For example, 1400 ms
								// gives 1 and is sent, while 400 ms gives 0 and is rejected as too
								// short. Rejected or cancelled recordings pass their path to
								// FileUtils.setDeleteFilePath.
								recordSeconds = (int) (recordStopTime - recordStartTime);
								int i = (recordSeconds + 500) / 1000;
								recordSeconds = i;

								if (recordSeconds != 0) {
									if (isSendRecord) {
										commentType = "2";
										new setComment().execute();
									} else {
										Toast.makeText(context, "取消录音...",
												Toast.LENGTH_SHORT).show();
										FileUtils.setDeleteFilePath(audioFilePath);
									}
								} else {
									Toast.makeText(context, "录音太短...",
											Toast.LENGTH_SHORT).show();
									FileUtils.setDeleteFilePath(audioFilePath);
								}

								// Only now is recordRunning cleared, so a new recording cannot
								// begin until this one has been fully handled.
								btnRecord.setEnabled(true);
								btnRecord.setText("按住说话");
								recordRunning = false;

							}
						});
					}

				});

	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		// Only signals the recorder; all result handling follows through the listener callbacks.
		// It does nothing when no recorder has been created, which lets onDestroy call it
		// unconditionally.
		if (recorderInstance != null)
			recorderInstance.setRecording(false);
	}

	/**
	 * Builds one row per record timeline entry inside a vertical container appended to attach_ll.
	 * usernumber is the timeline count, so get(i) stays in range. For each entry, the
	 * event-attachment links whose eventuid equals the entry's uid give attachment uids, and those
	 * uids select the matching affixes.
	 */
	public void setattathView(int usernumber) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.LEFT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
			for (int i = 0; i < usernumber; i++) {
				View view = View.inflate(context, R.layout.sharedetailsview, null);
				TextView share_nows = (TextView) view.findViewById(R.id.share_nows);
				TextView filedescription = (TextView) view.findViewById(R.id.filedescription);
				TextView attachtag = (TextView) view.findViewById(R.id.attachtag);
				TextView attachtype = (TextView) view.findViewById(R.id.attachtype);
				TextView timetag = (TextView) view.findViewById(R.id.timetag);
				ImageView list_image = (ImageView) view
						.findViewById(R.id.list_image);
			final	Chart_Timeline chart_Timeline = jsonShareImageMedicalRecordList.getChart_Timelines().get(i);
			filedescription.setText(chart_Timeline.getItemcontent());
			attachtag.setText(chart_Timeline.getItemtag());
			attachtype.setText(chart_Timeline.getItemtype());
			timetag.setText(chart_Timeline.getItemdate());
				ArrayList<Event_Attach_R>event_Attach_Rs =jsonShareImageMedicalRecordList.getEvent_Attach_Rs();
				ArrayList<String>attuid=new ArrayList<String>();
				for (int j = 0; j < event_Attach_Rs.size(); j++) {
					if (event_Attach_Rs.get(j).getEventuid().equals(chart_Timeline.getUid())) {
					attuid.add(event_Attach_Rs.get(j).getAttachuid());
					}
				}
				ArrayList<MedicalRecord_Affix>medicalRecord_Affixs =jsonShareImageMedicalRecordList.getMedicalRecord_Affixs();
			final	ArrayList<MedicalRecord_Affix>affixs = new ArrayList<MedicalRecord_Affix>();

					for (String uid : attuid) {
						for (MedicalRecord_Affix medicalRecord_Affix : medicalRecord_Affixs) {
							if (uid.equals(medicalRecord_Affix.getUid())) {
								affixs.add(medicalRecord_Affix);
							}
						}
					}


					/**
					 * 缩略图
					 */
					
				String Filetype = null;
				String Filepath = null;
				String UserID = "";
				// The first image affix decides the thumbnail. Without one, Filetype ends as the
				// type of the last affix. For example, [record, text] gives "text" and the
				// placeholder, while [text, image] gives "image". With no affixes, Filetype stays
				// null and the placeholder is used.
				for (MedicalRecord_Affix medicalRecord_Affix : affixs) {
					if (medicalRecord_Affix.getFiletype().equals("image")) {
						Filepath = medicalRecord_Affix.getFilepath();
						Filetype = medicalRecord_Affix.getFiletype();
						UserID = medicalRecord_Affix.getUserid();
						break;
					}
					Filetype = medicalRecord_Affix.getFiletype();
				}
				if (Filetype == null) {
					list_image.setBackgroundResource(R.drawable.zhanwei);

				} else {
					if (Filetype.equals("image")) {

						// The file path is stored in the view's tag before
						// ShareMedicalrecordListHttpTask is run on this image view.
						list_image.setTag(Filepath);
						ShareMedicalrecordListHttpTask burstImageTask = new ShareMedicalrecordListHttpTask(
								context, "c_", 80, UserID,
								chart_Timeline.getMedicalrecorduid());
						burstImageTask.execute(list_image);

					} else if (Filetype.equals("record")) {
						list_image.setBackgroundResource(R.drawable.voice_list);

					} else if (Filetype.equals("vedio")) {
						list_image.setBackgroundResource(R.drawable.video_list);
					} else {
						list_image.setBackgroundResource(R.drawable.zhanwei);
					}
				}

				/**
				 * 多个附件，显示有几个附件
				 */
				final String filetype = Filetype;
				// The count badge shows the number of linked affixes, except when the chosen type
				// is "text" or there are none.
				if (affixs.size() > 0) {
					if (Filetype.equals("text")) {
						share_nows.setVisibility(View.GONE);
					} else {
						share_nows.setVisibility(View.VISIBLE);
						share_nows.setText("" + affixs.size());
					}
				} else {
					share_nows.setVisibility(View.GONE);
				}
				view.setLayoutParams(lp);
				linearLayout.addView(view);
				// An entry with no affixes or of type "text" opens ShareTxtActivity with the
				// content, the date joined to the type, and the tag. Otherwise the affix list
				// opens in ShareAttachViewPagerActivity, and there the "itemtag" extra carries the
				// entry's date rather than its tag.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (affixs.size() == 0) {
							Intent intent = new Intent();
							intent.setClass(context, ShareTxtActivity.class);
							intent.putExtra("itemcontent",
									chart_Timeline.getItemcontent());
							intent.putExtra("itemtype", chart_Timeline.getItemdate()
									+ "  " + chart_Timeline.getItemtype());
							intent.putExtra("itemtag", chart_Timeline.getItemtag());

							startActivity(intent);
						} else {
							if (filetype.equals("text")) {
								Intent intent = new Intent();
								intent.setClass(context, ShareTxtActivity.class);
								intent.putExtra("itemcontent",
										chart_Timeline.getItemcontent());
								intent.putExtra("itemtype",
										chart_Timeline.getItemdate() + "  "
												+ chart_Timeline.getItemtype());
								intent.putExtra("itemtag", chart_Timeline.getItemtag());

								startActivity(intent);
							} else {

								Intent intent = new Intent();
								intent.setClass(context,
										ShareAttachViewPagerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("medicalRecord_Affixs",
										affixs);
								bundle.putString("ShareUID", ShareUID);
								bundle.putString("eventuid", chart_Timeline.getUid());
								intent.putExtra("itemcontent",
										chart_Timeline.getItemcontent());
								intent.putExtra("itemtype", chart_Timeline.getItemtype());
								intent.putExtra("itemtag", chart_Timeline.getItemdate());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
			}
			// Each call appends another container; initRecordInfoLayout empties attach_ll before
			// calling, so redraws do not stack rows.
			attach_ll.addView(linearLayout);
	}

	/**
	 * 刷新listview
	 */

	private void notifyListview() {

		// A new adapter is built on every redraw, over the same three list objects. With a header
		// in row 0, selecting shareComments.size() lands on the last comment; for example, with 5
		// comments the rows are 0 to 5 and row 5 is the newest.
		shareDetailsListAdapter = new ShareDetailsListAdapter(context,
				shareComments, friends, replyFriends);
		sharedetails_list.setAdapter(shareDetailsListAdapter);
		if (item != null && !item.equals("top")) {
			sharedetails_list.setSelection(shareComments.size());
		} else {
			sharedetails_list.setSelection(0);
		}

		shareDetailsListAdapter.notifyDataSetChanged();
	}

	/**
	 * 分享条目信息UI
	 */
	private void initShareInfoBarUI() {
		// The sharer's name prefers the remark name, then the true name, then the user name, and
		// tapping it opens ShareUserDetailed for that user.
		String bar;
		//用户姓名
		if (jsonShareImageMedicalRecordList.getFriend().getRemarkName() != null
				&& !jsonShareImageMedicalRecordList.getFriend().getRemarkName()
				.equals("")) {
			bar = jsonShareImageMedicalRecordList.getFriend().getRemarkName();
		} else if (jsonShareImageMedicalRecordList.getFriend().getTruename() != null
				&& !jsonShareImageMedicalRecordList.getFriend().getTruename()
				.equals("")) {
			bar = jsonShareImageMedicalRecordList.getFriend().getTruename();
		} else {
			bar = jsonShareImageMedicalRecordList.getFriend().getUsername();
		}
		ative_user_name.setText(bar);
		ative_user_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ShareUserDetailed.class);
				it.putExtra("userid", jsonShareImageMedicalRecordList.getFriend()
						.getUserID());
				context.startActivity(it);
			}
		});
		share_time.setText(Util.getShortTime(jsonShareImageMedicalRecordList
				.getShareInfo().getServerCreateTime()));
		ArrayList<ShareGroup> shareGroups = jsonShareImageMedicalRecordList
				.getShareGroups();
		ArrayList<BuddyGroupMember> buddyGroupMembers = jsonShareImageMedicalRecordList
				.getBuddyGroupMembers();
		String groupname = "";
		// The group members and shareGroups are read by the same index: a member's remark name is
		// used when it is non-empty, otherwise the group's name. The names are joined with a
		// leading comma that substring(1) removes, and "群" is appended.
		if (buddyGroupMembers.size() > 0) {
			for (int i = 0; i < buddyGroupMembers.size(); i++) {
				if (buddyGroupMembers.get(i).getGroupRemarkName().equals("")) {
					groupname = groupname + ","
							+ shareGroups.get(i).getGroupName();
				} else {
					groupname = groupname + ","
							+ buddyGroupMembers.get(i).getGroupRemarkName();
				}
			}
			groupname = groupname.substring(1, groupname.length()) + "群";
		}
		// With no groups the label is "<count>人". With groups and a count other than "0", it
		// becomes "<groups>及<count>人"; for example, groups A and B with count 3 show "A,B群及3人".
		if (groupname.equals("")) {
			groupname = jsonShareImageMedicalRecordList.getShareInfo()
					.getShareUserCount() + "人";
		} else {
			if (!jsonShareImageMedicalRecordList.getShareInfo()
					.getShareUserCount().equals("0")) {
				groupname = groupname
						+ "及"
						+ jsonShareImageMedicalRecordList.getShareInfo()
						.getShareUserCount() + "人";
			}
		}
		share_gruopname.setText("分享给:" + groupname);

	}

	/**
	 * 分享内容UI
	 */
	private void initShareContentUI() {
		// The share type decides whether the header shows the image grid or the record section;
		// sharehandler calls this again on every redraw.
		if (shareTypeIsImage()) {
			initImageUI();
		} else {
			initRecordUI();
		}
	}

	/**
	 * ShareType "2" marks an image share.
	 */
	private boolean shareTypeIsImage() {
		return jsonShareImageMedicalRecordList.getShareInfo().getShareType()
				.equals(
						"2");
	}

	/**
	 * Hides the record section and the save button, then lays out the image grid, passing the
	 * sharer's user id and the share uid to the thumbnail loaders.
	 */
	private void initImageUI() {
		share_medicalRecord_ll.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		img_ll.setVisibility(View.VISIBLE);
		shareInfoDetails = jsonShareImageMedicalRecordList.getShareInfoDetails();
		initview(shareInfoDetails.size(), img_ll,""
						+ jsonShareImageMedicalRecordList.getFriend().getUserID(),
				jsonShareImageMedicalRecordList.getShareInfo().getShareUID());
	}

	/**
	 * Every optional row is hidden first, so fields shown by an earlier redraw disappear when the
	 * new data lacks them. A record with a null uid only shows the deleted-record message.
	 */
	private void initRecordUI() {
		initRecordDefaultLayout();

		if (noRecord()) {
			diagnoses.setText(context.getString(R.string.record_has_been_deleted));

		} else {
			initRecordInfoLayout();

		}
	}

	/**
	 * A record whose uid is null is treated as deleted.
	 */
	private boolean noRecord() {
		return jsonShareImageMedicalRecordList.getMedicalRecord().getUid() == null;
	}

	private void initRecordDefaultLayout() {
		patient_name.setVisibility(View.GONE);
		case_codes.setVisibility(View.GONE);
		other_case_codes.setVisibility(View.GONE);
		patient_IDCard.setVisibility(View.GONE);
		patient_contact.setVisibility(View.GONE);
		patient_cell.setVisibility(View.GONE);
		patient_tel.setVisibility(View.GONE);
		patient_email.setVisibility(View.GONE);
		patient_occupations.setVisibility(View.GONE);
		patient_introducer.setVisibility(View.GONE);
		patient_address.setVisibility(View.GONE);
		patient_other_memo.setVisibility(View.GONE);
		img_ll.setVisibility(View.GONE);
		share_medicalRecord_ll.setVisibility(View.VISIBLE);
		basicInformation.setVisibility(View.GONE);
		// The default "no diagnosis" text stays unless the "diagnoses" intent extra is non-blank.
		diagnoses.setText(context.getString(R.string.no_diagnosis));
	}

	private void initRecordInfoLayout() {
		attach_ll.removeAllViews();
		// The diagnosis text comes from the launching intent, not from the record.
		if (StringUtils.isNotBlank(getDiagnoses())){
			diagnoses.setText(getDiagnoses());
		}
		gender_age.setText(getGenderAge());
		patientBirthday.setText(getEncounterTime());
		setattathView(jsonShareImageMedicalRecordList.getChart_Timelines().size());
		MedicalRecord mRecord = jsonShareImageMedicalRecordList.getMedicalRecord();
		// Each optional row becomes visible only when its field is non-blank, which matches the
		// all-hidden state set by initRecordDefaultLayout.
		if (StringUtils.isNotBlank(mRecord.getBasicInformation())) {
			basicInformation.setVisibility(View.VISIBLE);
			basicInformation.setText(mRecord.getBasicInformation());
		}
		if (StringUtils.isNotBlank(mRecord.getPatientName())) {
			patient_name.setVisibility(View.VISIBLE);
			patient_name.setText(mRecord.getPatientName());
		}
		if (StringUtils.isNotBlank(mRecord.getCaseCode())) {
			case_codes.setVisibility(View.VISIBLE);
			// Both code rows format the same case_code_type string resource with their own type
			// value.
			String type = String.format(context.getString(R.string.case_code_type), mRecord.getCaseCodeType());
			case_code_type.setText(type);
			case_code.setText(mRecord.getCaseCode());
		}
		if (StringUtils.isNotBlank(mRecord.getOtherCaseCode())) {
			other_case_codes.setVisibility(View.VISIBLE);
			String type = String.format(context.getString(R.string.case_code_type), mRecord.getOtherCaseCodeType());
			other_case_code_type.setText(type);
			other_case_code.setText(mRecord.getOtherCaseCode());
		}
		if (StringUtils.isNotBlank(mRecord.getIDCardNumber())) {
			patient_IDCard.setVisibility(View.VISIBLE);
			idcard_number.setText(mRecord.getIDCardNumber());
		}

		if (StringUtils.isNotBlank(mRecord.getContactPersonName())) {
			patient_contact.setVisibility(View.VISIBLE);
			contact_name.setText(mRecord.getContactPersonName());
		}
		if (StringUtils.isNotBlank(mRecord.getCell())) {
			patient_cell.setVisibility(View.VISIBLE);
			cell.setText(mRecord.getCell());
		}
		if (StringUtils.isNotBlank(mRecord.getTel())) {
			patient_tel.setVisibility(View.VISIBLE);
			tel.setText(mRecord.getTel());
		}
		if (StringUtils.isNotBlank(mRecord.getEmail())) {
			patient_email.setVisibility(View.VISIBLE);
			email.setText(mRecord.getEmail());
		}
		if (StringUtils.isNotBlank(mRecord.getPatientOccupation())) {
			patient_occupations.setVisibility(View.VISIBLE);
			patient_occupation.setText(mRecord.getPatientOccupation());
		}
		if (StringUtils.isNotBlank(mRecord.getIntroducer())) {
			patient_introducer.setVisibility(View.VISIBLE);
			introducer.setText(mRecord.getIntroducer());
		}
		if (StringUtils.isNotBlank(mRecord.getAddress())) {
			patient_address.setVisibility(View.VISIBLE);
			address.setText(mRecord.getAddress());
		}
		if (StringUtils.isNotBlank(mRecord.getOtherMemo())) {
			patient_other_memo.setVisibility(View.VISIBLE);
			other_memo.setText(mRecord.getOtherMemo());
		}
	}

	private String getDiagnoses() {
		return getIntent().getStringExtra("diagnoses");
	}

	/**
	 * Gender, age and age unit are joined with two spaces; a null field appears as "null" through
	 * string concatenation.
	 */
	private String getGenderAge() {
		return jsonShareImageMedicalRecordList.getMedicalRecord().getGender()
				+ "  " + jsonShareImageMedicalRecordList.getMedicalRecord().getAge()
				+ "  " + jsonShareImageMedicalRecordList.getMedicalRecord().getAgeunit();
	}

	private String getEncounterTime() {
		String encounterTime = jsonShareImageMedicalRecordList.getMedicalRecord()
				.getEncounterTime();
		// Keeps only the first ten characters (for example, a leading yyyy-MM-dd date) followed by
		// " 就诊". Blank or shorter values give an empty string.
		if (!StringUtils.isBlank(encounterTime) && encounterTime.length() >= 10) {
			return encounterTime.substring(0, 10) + " 就诊";
		} else {
			return "";
		}
	}


	/**
	 * 二级界面UI
	 */

	public void initview(int size, View view,String UserID,String ShareUID) {
		((LinearLayout) view).removeAllViews();
			// Lays out images in rows of three: linnumber full rows, then one partial row for the
			// remainder. For example, 7 images give rows with indexes 0-2 and 3-5 plus a row with
			// index 6. 5 images give one full row plus indexes 3 and 4. remainder is always 0, 1
			// or 2.
			linnumber = size / 3;
			remainder = size % 3;

			if (linnumber > 0) {
				for (int i = 0; i < linnumber; i++) {
					// thislinnumber is a field that setView's full-row branch reads to find its
					// first index, so it must be set before each call.
					thislinnumber = i;
					setView(0, view,UserID,ShareUID);
				}
			}
			if (remainder > 0) {
				switch (remainder) {
					case 1:
						setView(remainder, view,UserID,ShareUID);
						break;
					case 2:
						setView(remainder, view,UserID,ShareUID);
						break;
					case 3:
						setView(remainder, view,UserID,ShareUID);
						break;
					default:
						break;
				}
			}
	}

	/**
	 * 设置图片是几列
	 * @param usernumber
	 * @param img_ll
	 */
	public void setView(int usernumber,View img_ll,String UserID,String ShareUID) {
		// Each row always inflates three cells, and the partial-row cases fill only the first one
		// or two cells, which leaves the rest empty. Case 1 shows the last image, case 2 shows the
		// last two in order, and usernumber 0 shows indexes thislinnumber*3 to thislinnumber*3+2.
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin comes from the marginssize field and is applied to every cell.
		lp.setMargins(0, 0, marginssize, 0);
		switch (usernumber) {
			case 1:
				for (int i = 0; i < 3; i++) {
					View view = View.inflate(context, R.layout.sharegimg, null);
					view.setLayoutParams(lp);
					ImageView userHeadIcon = (ImageView) view
							.findViewById(R.id.img_user_icon);
					if (i == 0) {
						userHeadIcon.setTag(shareInfoDetails.get(
								shareInfoDetails.size() - 1)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						// A tap reads the path back from the tag and opens ShareViewPagerActivity
						// with that path, the full image list, and the ids needed to load images.
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}

					linearLayout.addView(view);
				}
				((LinearLayout) img_ll).addView(linearLayout);
				break;
			case 2:
				for (int i = 0; i < 3; i++) {
					View view = View.inflate(context, R.layout.sharegimg, null);
					view.setLayoutParams(lp);
					ImageView userHeadIcon = (ImageView) view
							.findViewById(R.id.img_user_icon);
					if (i == 0) {
						userHeadIcon.setTag(shareInfoDetails.get(
								shareInfoDetails.size() - 2)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
					if (i == 1) {
						userHeadIcon.setTag(shareInfoDetails.get(
								shareInfoDetails.size() - 1)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}

					linearLayout.addView(view);
				}
				((LinearLayout) img_ll).addView(linearLayout);
				break;

			default:
				for (int i = 0; i < 3; i++) {
					View view = View.inflate(context, R.layout.sharegimg, null);
					view.setLayoutParams(lp);
					ImageView userHeadIcon = (ImageView) view
							.findViewById(R.id.img_user_icon);
					if (i == 0) {
						userHeadIcon.setTag(shareInfoDetails.get(
								(thislinnumber) * 3)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
					if (i == 1) {
						userHeadIcon.setTag(shareInfoDetails.get(
								(thislinnumber) * 3 + 1)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
					if (i == 2) {
						userHeadIcon.setTag(shareInfoDetails.get(
								(thislinnumber) * 3 + 2)
								.getFilePath());
						ShareListHttpTask listImageTask = new ShareListHttpTask(
								context, "c_", 80,UserID,ShareUID);
						listImageTask.execute(userHeadIcon);
						userHeadIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(context, ShareViewPagerActivity.class);
								bundle.putString("FilePath", userHeadIcon.getTag()
										.toString());
								bundle.putSerializable("shareInfoDetails",
										shareInfoDetails);
								bundle.putString("UserID", UserID);
								bundle.putString("ShareUID", ShareUID);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}

					linearLayout.addView(view);
				}
				((LinearLayout) img_ll).addView(linearLayout);
		}
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id) {

		// Dialog id 0 is the shared progress dialog shown by the comment and detail tasks. It is
		// created once and reused, and the tasks close it with mDialog.dismiss rather than
		// dismissDialog.
		Dialog dialog = null;
		switch (id) {
			case 0:

				if (mDialog == null) {
					mDialog = new ProgressDialog(this);
					mDialog.setMessage("请稍等，数据处理中...");
					mDialog.setIndeterminate(true);
					mDialog.setCanceledOnTouchOutside(false);
				}

				dialog = mDialog;
				break;
			default:

				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {

		// Stops any running recording and removes the overlay only while it is still attached,
		// because the save dialog's OK handler may already have removed it.
		super.onDestroy();
		stopRecord();
		if (dislogView.getParent() != null) {
			mWindowManager.removeViewImmediate(dislogView);
		}
		Util.clearimageCache();
		if(shareDetailsListAdapter!=null){
			shareDetailsListAdapter.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking follows the activity's resume and pause.
		CountlyAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CountlyAgent.onPause(context);
	}


	/**
	 * 保存为自己的病历
	 */
	public class SaveShareRecordTask extends AsyncTask<Void, Void, SaveRecordResponseResult> {

		/**
		 * Holds the record uid and privacy type that are sent to HttpSetShare.saveAsMedicalRecord,
		 * and the context used for the loading indicator.
		 */
		private Context context;
		private String uid;
		private String privacyType;

		public SaveShareRecordTask(Context context, String uid,
				String privacyType) {
			this.context = context;
			this.uid = uid;
			this.privacyType = privacyType;

		}

		@Override
		public synchronized SaveRecordResponseResult doInBackground(
				Void... views) {
			// A blank response is not parsed, so the default-constructed result decides through
			// isSuccess whether the success or the failure dialog appears.
			String jsonStr = HttpSetShare.saveAsMedicalRecord(context, uid,
					privacyType);
			SaveRecordResponseResult saveRecordResponseResult = new SaveRecordResponseResult();
			if (StringUtils.isNotBlank(jsonStr)) {
				saveRecordResponseResult = SaveRecordResponseResult
						.parse(jsonStr);
			}

			return saveRecordResponseResult;
		}

		@Override
		protected void onPostExecute(SaveRecordResponseResult result) {
			// Closes the loading indicator shown in onPreExecute, before either dialog appears.
			ProgressDialogWrapper.dismissLoading();
			if (result.isSuccess()) {
				showSaveRecordDialog();
			} else {
				// 保存失败
				showNoSaveSharedRecordDialog(getString(R.string.save_shared_medical_record_failed));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(context);
		}

	}

	private void showNoSaveSharedRecordDialog(String content) {
		// Blank content shows no dialog.
		if (StringUtils.isNotBlank(content)) {
			DialogUtil.showNoSaveSharedRecordDialog(context, content);
		}
	}

	private void showSaveRecordDialog() {
		DialogUtil.showSaveSharedRecordDialog(context,
				new CommonDialogCallback() {
					@Override
					public void onOKButtonClick() {
						// On confirmation this requests a manual download sync, removes the
						// recording overlay, refreshes the main screen's right fragment, and
						// closes this screen.
						MoreSet.showSyAnim();
						Util.setManualDOWN("手动");
						Util.startDownService(context);
						mWindowManager.removeViewImmediate(dislogView);
						SlidingActivity slidingActivity = SlidingActivity.getInstance();
						slidingActivity.updateRightFragment(0);
						finish();
					}

					@Override
					public void onCancelButtonClick() {
					}
				});
	}

	/**
	 * 评论
	 */
	public class setComment extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the shared progress dialog; onPostExecute dismisses it on both success and
			// failure.
			showDialog(0);
		}


		@Override
		protected String doInBackground(String... params) {
			String pcmurl = "";

			shareComment = new ShareComment();
			shareComment.setCommentType(commentType);

			// For a text comment that contains the reply prefix, only the text after it is sent
			// and ReplyUserID keeps the chosen target. Any other text comment, and every voice
			// comment, uses "0" as the reply target.
			if (commentType.equals("1")) {
				if (editContent.getText().toString().contains("回复:")) {
					shareComment.setComment(getCommentSafely());
				} else {
					ReplyUserID = "0";
					shareComment.setComment(editContent.getText().toString());
				}
				shareComment.setTimeLength("");
				shareComment.setFileSize("");


			} else {
				ReplyUserID = "0";
				// A voice comment stores the part of the file path beginning 11 characters after
				// the first "welveza/", together with the seconds from audiotime and the file
				// size; the full path goes to the upload as pcmurl.
				shareComment.setComment(audioFilePath.substring(
						audioFilePath.indexOf("welveza/") + 11,
						audioFilePath.length()));

				shareComment.setTimeLength(audiotime +"");
				shareComment.setFileSize(""
						+ Util.getFileSize(audioFilePath));
				pcmurl = audioFilePath;
			}

			// Each comment gets a new uid and a local creation time before it is sent.
			shareComment.setCommentUID(SystemUtils.getUid());
			shareComment.setReplyUserID(ReplyUserID);
			shareComment.setShareUID(ShareUID);
			shareComment.setServerCreateTime(TimeUtil.gettimeYMDkkms());

			return HttpSetShare.SynchronizationComment(context, shareComment,
					pcmurl);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null server result counts as success. The comment is then appended locally
			// instead of refetched, with the current user as author and a reply target carrying
			// only ReplyTruename when the comment is a reply, and the redraw scrolls to the end.
			if (result != null) {
				item = "end";
				Friends friend = new Friends();
				friend.setUserID(myid);
				friend.setTruename(Util.getUserName(context));
				Friends friend2 = new Friends();
				if (!shareComment.getReplyUserID().equals("0")) {
					friend2.setTruename(ReplyTruename);
				}
				shareComments.add(shareComment);
				friends.add(friend);
				replyFriends.add(friend2);
				editContent.setText("");
				Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
				ReplyUserID = "";
				ReplyContent = "";
				Message msg = new Message();
				msg.obj = "1";
				sharehandler.sendMessage(msg);
			} else {
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 更多评论
	 */
	public class MoreComment extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}


		@Override
		protected String doInBackground(String... params) {

			// Passes the id of the oldest loaded comment so the server returns earlier ones. The
			// button that starts this task is shown only after 20 or more comments have loaded, so
			// index 0 exists.
			String jsonStr = HttpSetShare.SynchronizationMoreComment(context,
					ShareUID, shareComments.get(0).getId());

			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {

			// item is set to "top" so the redraw scrolls to the newly loaded older comments.
			item = "top";
			if (result != null && result.indexOf("obj") != -1) {

				JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList = JsonShare
						.getJsonMoreComment(result);
				// Walking the batch backwards while inserting at index 0 keeps the server's order.
				// For example, a batch [a, b, c] inserts c, then b, then a, giving [a, b, c,
				// existing comments].
				for (int i = jsonShareImageMedicalRecordList.getShareComment()
						.size(); i > 0; i--) {
					ShareComment shareComment = jsonShareImageMedicalRecordList
							.getShareComment().get(i - 1);
					Friends friend = jsonShareImageMedicalRecordList
							.getFriends().get(i - 1);
					Friends replyFriend = jsonShareImageMedicalRecordList
							.getReplyFriends().get(i - 1);

					shareComments.add(0, shareComment);
					friends.add(0, friend);
					replyFriends.add(0, replyFriend);

				}
				// A batch of fewer than 20 means there is nothing older, so the button is hidden;
				// 20 or more keeps it.
				if (jsonShareImageMedicalRecordList.getShareComment().size() < 20) {
					moreComment_ll.setVisibility(View.GONE);
				} else {
					moreComment_ll.setVisibility(View.VISIBLE);
				}
			}
			// The redraw runs even when the request failed, and it leaves the existing comments in
			// place.
			Message msg = new Message();
			msg.obj = "1";
			sharehandler.sendMessage(msg);
			mDialog.dismiss();
		}
	}

	/**
	 * 获取分享详情
	 */
	public class GetShareDetail extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params) {

			return HttpSetShare.SynchronizationGetShareDetail(context,
					ShareUID);
		}

		@Override
		protected void onPostExecute(String result) {
			// A response counts as valid only if it contains "obj". Otherwise only the dialog
			// closes and the screen keeps whatever it showed before.
			if (result != null && result.indexOf("obj") != -1) {
				jsonShareImageMedicalRecordList = JsonShare
						.getJsonGetShareDetail(result);
				shareComments.clear();
				friends.clear();
				replyFriends.clear();
				for (int i = 0; i < jsonShareImageMedicalRecordList
						.getShareComment().size(); i++) {
					ShareComment shareComment = jsonShareImageMedicalRecordList
							.getShareComment().get(i);
					Friends friend = jsonShareImageMedicalRecordList
							.getFriends().get(i);
					Friends replyFriend = jsonShareImageMedicalRecordList
							.getReplyFriends().get(i);
					// The three lists are emptied above, so a reload replaces the comments
					// already shown.
					shareComments.add(shareComment);
					friends.add(friend);
					replyFriends.add(replyFriend);
				}

				// Fewer than 20 comments means the whole thread is loaded, so the more-comments
				// button stays hidden.
				if (jsonShareImageMedicalRecordList.getShareComment().size() < 20) {
					moreComment_ll.setVisibility(View.GONE);
				} else {
					moreComment_ll.setVisibility(View.VISIBLE);
				}
				Message msg = new Message();
				msg.obj = "1";
				sharehandler.sendMessage(msg);
			}
			mDialog.dismiss();
		}
	}

	/**
	 * Runs on the main thread and ignores the message contents. Every post rebuilds the share
	 * content, the info bar and a new adapter from the current state.
	 */
	public Handler sharehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			initShareContentUI();

			initShareInfoBarUI();

			notifyListview();

		}
	};
}
