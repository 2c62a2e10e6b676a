/*
 * Runs a notification screen with two lists. fglistView01 shows share, OCR and follow-up rows,
 * built as MessgePartial items under an optional system-message header. fglistView02 shows pending
 * friend and group requests. AsyncTasks fetch data through HttpSetShare, parse it with JsonShare,
 * cache it through the DAOs and fill shared fields, then post a Message to handler. A "0" there
 * rebuilds the friend list, and anything else rebuilds the message list. isdown records the active
 * list, frendstart tells onResume what to reload, and two counters drive the unread badges.
 * onCreateView binds views in initView before init and setListener use them.
 */
package com.drarorel.dossier.activity.messge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlvaTor.Brower.URLBrowerByTitleActivity;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.ManageShareGruopActivity;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.activity.share.ShareDetailsActivity;
import com.drarorel.dossier.adapter.MesegeShareAdapter;
import com.drarorel.dossier.adapter.MessegeFrendsAdapter;
import com.drarorel.dossier.dao.BuddyMessageDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.ShareInfoDao;
import com.drarorel.dossier.dao.ShareMessageDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.CaseViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.slider.SlidermenuSwitchInterface;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.AccessMessages;
import com.drarorel.dossier.model.BuddyMessage;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonShareMessage;
import com.drarorel.dossier.model.MessageCotent;
import com.drarorel.dossier.model.MessgePartial;
import com.drarorel.dossier.model.OcrMessages;
import com.drarorel.dossier.model.ShareMessage;
import com.drarorel.dossier.model.UserMessage;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.MessgeTimeComparator;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Passes itself as the first argument of every MessegeFrendsAdapter it builds, so the adapter
 * holds a reference back to this fragment.
 */
public class MesegeListActivity extends Fragment implements MessegeFrendsAdapter.BuddyMessageReader {


	private Context context;
	private FriendsDao friendsDao;
	private BuddyMessageDao buddyMessageDao;
	private ShareMessageDao shareMessageDao;
	private TextView add_fg_tv;
	private TextView list_title_name;
	private ListView fglistView01;
	private ListView fglistView02;
	private TextView friends_tv;
	private TextView group_tv;
	private TextView sDialogText;

	/**
	 * True while the friend list is the active tab. The tab listeners act only when it changes,
	 * and RemoveMessageAll uses it to pick which list to clear, on the server and locally.
	 */
	private boolean isdown = false;
	private ProgressDialog mDialog;
	private ImageView sliding_img;
	private MesegeShareAdapter mesegeShareAdapter;
	private MessegeFrendsAdapter messegeFrendsAdapter;
	/**
	 * Holds the latest parsed share-message response, or the offline rebuild from
	 * requestMessageInfo. The handler and the message-list click listener read its system message
	 * to decide whether the header row is present.
	 */
	private JsonShareMessage jsonShareMessage = new JsonShareMessage();
	/**
	 * Runs parallel to arrayListFriends by position. An empty string marks a person row, and any
	 * other value is the group name of a group row, which is how the fglistView02 click listener
	 * branches.
	 */
	private ArrayList<String> groupNames = new ArrayList<String>();

	/**
	 * Rows of the message list. Type "1" is built from share messages, "5" from OCR messages and
	 * "6" from access messages. A row counts as unread when its status is "1" for types 1 and 6,
	 * or "0" for type 5.
	 */
	private ArrayList<MessgePartial> messgePartials = new ArrayList<MessgePartial>();
	private ArrayList<Friends> arrayListFriends = new ArrayList<Friends>();
	private TextView typeText;
	private TextView content;
	private TextView sendTime;
	private View mHeaderView;
	private ImageView nosharebg;
	private String myid;
	private ImageView user_messegesize_img;
	private ImageView share_messegesize_img;
	/**
	 * Unread count behind the friend badge. getUnReadMessageCount sets it, and clicks on friend or
	 * group rows lower it, as does ReadBuddyMessageList.
	 */
	private int usermessegesiz;
	/**
	 * Unread count behind the message badge, set to share count plus OCR count by
	 * getUnReadMessageCount. Clicks on unread message rows lower it.
	 */
	private int sharemessegesiz;
	/**
	 * Set to 1 after opening a friend or group screen and to 2 after opening a message screen, so
	 * doRefresh reloads the matching list on resume. Both list tasks reset it to 0 when they
	 * finish.
	 */
	private int frendstart = 0;
	/**
	 * Passed to setSelection when the message list is rebuilt. Nothing here assigns it after its
	 * initial 0, so each rebuild scrolls the list to its first row.
	 */
	private int itme = 0;

	private ImageView at_cursor;
	private Animation at_animation;
	/**
	 * Width of the tab cursor image in pixels: half the screen width, set in at_InitImageView.
	 */
	private int at_bmpW;
	/**
	 * Left inset of the cursor inside its half of the screen, applied through the image matrix in
	 * at_InitImageView.
	 */
	private int at_offset = 0;

	/**
	 * X position of the cursor under the second tab, computed in init from at_offset and at_bmpW.
	 * The tab animations slide between 0 or at_offset and this value.
	 */
	private int one;
	private SlidermenuSwitchInterface switchInterface;

	private String msgType;
	/**
	 * Must be called before any badge update, because notifiedLeftView calls switchInterface
	 * without a null check.
	 */
	public void setSlidingMenuSwitchInterface(
			SlidermenuSwitchInterface switchInterface) {
		this.switchInterface = switchInterface;
	}

	/**
	 * Receives the completion signal of every list-loading path and rebuilds the adapter for the
	 * list named by msg.obj, so views are touched only from here and from the listeners.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// obj must be non-null. "0" selects the friend list, and any other string falls
				// through to the message list.
				if (msg.obj.equals("0")) {
					// Slides the cursor from its inset toward the second tab, matching the friend
					// list that becomes visible below.
					at_animation = new TranslateAnimation(at_offset,
							one, 0, 0);
					at_animation.setFillAfter(true);
					at_animation.setDuration(300);
					at_cursor.startAnimation(at_animation);
					MesegeListActivity.this.closeProgressDialog();
					switchListviewVisible(FLAG_FRIEND_SHOW);
					// An empty friend list shows the empty-state image with the no-person drawable
					// instead of the list.
					if (arrayListFriends.size() > 0) {
						nosharebg.setVisibility(View.INVISIBLE);
					} else {
						nosharebg.setVisibility(View.VISIBLE);
						nosharebg.setBackgroundResource(R.drawable.nows_peson);
					}
					// A new adapter is built each time because the load tasks replace
					// arrayListFriends and groupNames with new list objects, which an older
					// adapter would not see.
					messegeFrendsAdapter = new MessegeFrendsAdapter(
							MesegeListActivity.this, context, arrayListFriends,
							groupNames);
					fglistView02.setAdapter(messegeFrendsAdapter);
					messegeFrendsAdapter.notifyDataSetChanged();
				} else {
					at_animation = new TranslateAnimation(one ,
							0, 0, 0);
					at_animation.setFillAfter(true);
					at_animation.setDuration(300);
					at_cursor.startAnimation(at_animation);
					MesegeListActivity.this.closeProgressDialog();
					switchListviewVisible(FLAG_MESSAGE_SHOW);
					// When leaving the friend list, its rows are dropped, and the adapter built
					// earlier is told so it stops showing them.
					if (messegeFrendsAdapter != null) {
						arrayListFriends.clear();
						groupNames.clear();
						messegeFrendsAdapter.notifyDataSetChanged();
					}
					// Without system content the header is removed, so row positions start at 0.
					// With content it is added only when the list has no header yet, which keeps
					// it from being added twice across reloads.
					if (jsonShareMessage.getSystemMessage().getContent() == null) {
						fglistView01.removeHeaderView(mHeaderView);
					} else {
						if (fglistView01.getHeaderViewsCount() == 0) {
							fglistView01.addHeaderView(mHeaderView);
						}
						typeText.setText(jsonShareMessage.getSystemMessage()
								.getTypeText());
						content.setText(jsonShareMessage.getSystemMessage()
								.getContent());
						sendTime.setText(Util.getShortTime(jsonShareMessage
								.getSystemMessage().getSendTime()));
					}
					// && binds tighter than ||, so the OCR list is checked for null before its
					// size, and any one of the three sources hides the empty-state image.
					if (jsonShareMessage.getSystemMessage().getContent() != null
							|| jsonShareMessage.getShareMessages().size() != 0
							|| jsonShareMessage.getOcrMessages() != null
							&& jsonShareMessage.getOcrMessages().size() != 0) {
						nosharebg.setVisibility(View.INVISIBLE);
					} else {
						nosharebg.setVisibility(View.VISIBLE);
						nosharebg.setBackgroundResource(R.drawable.nows_notice);
					}

					mesegeShareAdapter = new MesegeShareAdapter(context,
							messgePartials);
					fglistView01.setAdapter(mesegeShareAdapter);
					if (messgePartials.size() > Util.getMessgesize()) {
					}
					// Rebuilding the adapter resets the scroll position, so the list is moved back
					// to itme after setAdapter.
					fglistView01.setSelection(itme);

					mesegeShareAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				System.out.println("===消息" + e);
			} finally {
				MesegeListActivity.this.closeProgressDialog();
			}
		}
	};
	/**
	 * Only refreshes the friend badge from usermessegesiz. ReadBuddyMessageList posts to it after
	 * lowering the count.
	 */
	public Handler messgehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MesegeListActivity.this.closeProgressDialog();
			if (usermessegesiz > 0) {
				user_messegesize_img.setVisibility(View.VISIBLE);
			} else {
				user_messegesize_img.setVisibility(View.INVISIBLE);
			}
		}
	};
	/**
	 * Flag values for switchListviewVisible. The message list is fglistView01 and the friend list
	 * is fglistView02.
	 */
	private final int FLAG_MESSAGE_SHOW = 1;
	private final int FLAG_FRIEND_SHOW = 0;

	private View view;
	/**
	 * Keeps the inflated layout in view so initView and setListener can look up children. context
	 * is taken from the host activity before those calls need it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.friends_list, null);
		context = getActivity();
		initView();
		init();
		setListener();
		return view;
	}

	private void initView() {
		// String form of the user id. The DAO calls below use it to scope cached rows to this
		// user.
		myid = "" + Util.getUserId(context);
		user_messegesize_img = (ImageView) view
				.findViewById(R.id.user_messegesize_img);
		share_messegesize_img = (ImageView) view
				.findViewById(R.id.share_messegesize_img);
		list_title_name = (TextView) view.findViewById(R.id.list_title_name);
		
		add_fg_tv = (TextView) view.findViewById(R.id.add_fg_tv);
		friends_tv = (TextView) view.findViewById(R.id.friends_tv);
		group_tv = (TextView) view.findViewById(R.id.group_tv);
		fglistView01 = (ListView) view.findViewById(R.id.fglistView01);
		fglistView02 = (ListView) view.findViewById(R.id.fglistView02);
		sDialogText = (TextView) LayoutInflater.from(context).inflate(
				R.layout.list_position, null);
		sDialogText.setVisibility(View.INVISIBLE);

		sliding_img = (ImageView) view.findViewById(R.id.sliding_img);
		// The header layout holds the system message's type text, content and send time, which the
		// handler fills in.
		mHeaderView = LayoutInflater.from(context).inflate(
				R.layout.sysmesegesharea, null);
		// The header is added here, and the handler adds it back when a later load brings system
		// message content.
		fglistView01.addHeaderView(mHeaderView);
		typeText = (TextView) mHeaderView.findViewById(R.id.typeText);
		content = (TextView) mHeaderView.findViewById(R.id.content);
		sendTime = (TextView) mHeaderView.findViewById(R.id.sendTime);
		
		nosharebg = (ImageView) view.findViewById(R.id.nosharebg);
		
		at_cursor = (ImageView) view.findViewById(R.id.at_cursor);
	}

	/**
	 * Also runs each time the fragment is shown again through onHiddenChanged. Each run clears the
	 * message rows and starts a fresh request.
	 */
	public void init() {
		closeProgressDialog();
		CountlyAgent.setDebugMode(false);
		at_InitImageView();
		// Cursor travel distance. On a 1080-pixel-wide screen, at_bmpW is 540 and at_offset is
		// (540 - 540) / 2 = 0, so one is 0 * 2 + 540 = 540: half the screen.
		one = at_offset * 2 + at_bmpW;
		// A null value here makes requestMessageInfo ask the server for counts first. "1" opens
		// the friend list directly, and other values open the message list.
		msgType = Util.getMsgType();
		friendsDao = new FriendsDao(context);
		buddyMessageDao = new BuddyMessageDao(context);
		shareMessageDao = new ShareMessageDao(context);
		new ShareInfoDao(context);
		list_title_name.setText("通知");
		add_fg_tv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.navigation_delete));
		friends_tv.setText("消息");
		group_tv.setText("好友");
		fglistView01.setCacheColorHint(0);
		fglistView02.setCacheColorHint(0);

		// Emptied before requesting, so rows from an earlier showing do not mix with the new load.
		messgePartials.clear();
		requestMessageInfo();
	}
	
	/**
	 * Reads the screen width from the first comma-separated field of Util.getDisplayMetrics. A
	 * non-numeric field makes parseInt throw here.
	 */
	private void at_InitImageView() {
		String[] str =Util.getDisplayMetrics(context).split(",");
  		int width = Integer.parseInt(str[0]);
		at_bmpW = width / 2;
		at_offset = ((width / 2) - at_bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(at_offset, 0);
		at_cursor.setImageMatrix(matrix);
	}
	
	/**
	* request Message Information
	*/
	private void requestMessageInfo(){
		// Any exception in this method, online or offline, is printed and dropped. In that case no
		// handler message is sent and the lists keep their previous state.
		try{
			if (NetworkUtils.isNetworkConnected(context)) {
				if(msgType == null){
					// With no requested tab, the counts decide which list to load. See
					// getUnReadMessageCount.
					new getUnReadMessageCount().execute();
				} else if (msgType.equals("1")) {
					friends_tv.setTextColor(getResources().getColor(
							R.color._6));
					group_tv.setTextColor(getResources().getColor(
							R.color.content));
					user_messegesize_img.setVisibility(View.VISIBLE);
					new GetUnReadBuddyMessageList().execute();
					fglistView01.setVisibility(View.INVISIBLE);
					fglistView02.setVisibility(View.VISIBLE);
					// Marks the friend list as active, so the message-tab listener will switch
					// back and the group-tab listener will do nothing.
					isdown = true;
				} else {
					messgePartials.clear();
					friends_tv.setTextColor(getResources().getColor(
							R.color.content));
					group_tv.setTextColor(getResources().getColor(R.color._6));
					fglistView01.setVisibility(View.VISIBLE);
					fglistView02.setVisibility(View.INVISIBLE);
					new GetShareMessageList().execute();
					isdown = false;
				}
			} else {
				// Offline, the message tab is filled from the cache written by
				// GetShareMessageList, pairing each cached share with the friend row of its sender
				// by index. messgePartials is rebuilt from them as share rows.
				ArrayList<ShareMessage> shareMessages = shareMessageDao
						.findAllShareMessage(myid);
				ArrayList<Friends> friends = new ArrayList<Friends>();
				messgePartials.clear();
				for (ShareMessage shareMessage : shareMessages) {
					// The friend row is looked up by the share's active user id. If none is found,
					// the null friend throws below, and the catch ends the whole offline fill.
					Friends friend = friendsDao.findFriends(shareMessage
							.getActiveUserID());
					friends.add(friend);
					MessgePartial messgePartial = new MessgePartial();
					if (friend.getRemarkName() != null && !friend.getRemarkName().equals("")) {
						messgePartial.setTitle(friend.getRemarkName());
					} else {
						messgePartial.setTitle(friend.getTruename());
					}
					// An empty medical-record UID selects the picture-share label, and any other
					// value the record-share label, the same rule GetShareMessageList uses online.
					if (shareMessage.getMedicalRecordUID().equals("")) {
						messgePartial.setMessge("分享图片");
					} else {
						messgePartial.setMessge("分享病历");
					}
					messgePartial.setContent("有" + shareMessage.getCommentCount() + "条评论");
					messgePartial.setTime(shareMessage.getServerCreateTime());
					messgePartial.setPic(shareMessage.getImagePath());
					messgePartial.setUid(shareMessage.getShareMessageUID());
					messgePartial.setUiserid(friend.getUserID());
					messgePartial.setShareuid(shareMessage.getShareUID());
					messgePartial.setStatus(shareMessage.getStatus());
					// Offline rows are always type "1", because only share messages are cached by
					// GetShareMessageList.
					messgePartial.setType("1");
					messgePartials.add(messgePartial);
				}
				// Sorted with the same comparator as the online path, so both sources order rows
				// alike.
				Collections.sort(messgePartials, new MessgeTimeComparator(0));
				// The rebuilt lists replace jsonShareMessage's share and friend lists so the
				// handler's empty-state check sees them. Its system message is left as it was.
				jsonShareMessage.setShareMessages(shareMessages);
				jsonShareMessage.setFriends(friends);
				Message msg = new Message();
				msg.obj = "1";
				handler.sendMessage(msg);
			}
		}catch(Exception e){
			System.out.println("===消息"+e);
		}
	}

	/**
	 * Shows exactly one of the two lists. Any other flag leaves visibility unchanged.
	 */
	private void switchListviewVisible(int flag) {
		switch (flag) {
		case FLAG_FRIEND_SHOW:
			fglistView01.setVisibility(View.INVISIBLE);
			fglistView02.setVisibility(View.VISIBLE);
			break;
		case FLAG_MESSAGE_SHOW:
			fglistView01.setVisibility(View.VISIBLE);
			fglistView02.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	private void setListener() {

		// Switches to the message tab. The body runs only when the friend tab is active, and
		// messgePartials is cleared only then.
		friends_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isdown is cleared below in every case, so a second tap on the active message tab
				// does nothing.
				if (isdown) {
					messgePartials.clear();
					nosharebg.setVisibility(View.INVISIBLE);
					CountlyAgent.onEvent(context, "UMnotificationtab", "切换到消息");
					friends_tv.setTextColor(getResources().getColor(
							R.color.content));
					group_tv.setTextColor(getResources().getColor(R.color._6));
					switchListviewVisible(FLAG_MESSAGE_SHOW);
					if (NetworkUtils.isNetworkConnected(context)) {
						new GetShareMessageList().execute();
					} else {
						Message msg = new Message();
						msg.obj = "1";
						handler.sendMessage(msg);
					}
				}
				isdown = false;
			}
		});

		group_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on every tap, even when the friend list is already active.
				messgePartials.clear();
				if (!isdown) {
					nosharebg.setVisibility(View.INVISIBLE);
					CountlyAgent.onEvent(context, "UMnotificationtab", "切换到新好友");
					friends_tv.setTextColor(getResources().getColor(R.color._6));
					group_tv.setTextColor(getResources().getColor(
							R.color.content));
					fglistView01.setVisibility(View.INVISIBLE);
					fglistView02.setVisibility(View.VISIBLE);
					if (NetworkUtils.isNetworkConnected(context)) {
						new GetUnReadBuddyMessageList().execute();
					} else {
						// Offline, the handler redraws the friend list from whatever
						// arrayListFriends already holds.
						Message msg = new Message();
						msg.obj = "0";
						handler.sendMessage(msg);
					}
				}
				isdown = true;
			}
		});

		// Click handling for the friend list. Rows are person requests or group invitations, told
		// apart by the matching entry of groupNames.
		fglistView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				at_animation = new TranslateAnimation(at_offset,
						one, 0, 0);
				at_animation.setFillAfter(true);
				at_animation.setDuration(300);
				at_cursor.startAnimation(at_animation);
				
				// Message rows are dropped here, since the message list is not shown while a
				// friend row is opened.
				messgePartials.clear();
				CountlyAgent.onEvent(context, "UMpushviewdetail", "新的好友或群");
				if (groupNames.get(position).equals("")) {
					// Status "4" is the value setReadBuddyMessage writes after a successful read.
					// Such rows open the user screen without lowering any count.
					if (arrayListFriends.get(position).getStatus().equals("4")) {
						frendstart = 1;
						Intent it = new Intent(context,
								ShareUserDetailed.class);
						it.putExtra("userid", arrayListFriends.get(position)
								.getUserID());
						startActivity(it);
					} else {
						// Status "1" rows are opened only when online. The badge count and the
						// stored global count are lowered once, and the row is marked read on the
						// server.
						if (arrayListFriends.get(position).getStatus()
								.equals("1")) {
							if (NetworkUtils.isNetworkConnected(context)) {
								usermessegesiz--;
								int size = Util.getMessgesize();
								Util.setMessgesize(size - 1);
								setUser_messegesize_img();
								frendstart = 1;
								Intent it = new Intent(context,
										ShareUserDetailed.class);
								it.putExtra("userid", arrayListFriends.get(position)
										.getUserID());
								startActivity(it);
								// The buddy-message UID is passed, and setReadBuddyMessage writes
								// status "4" under that UID when the server agrees.
								new setReadBuddyMessage().execute(arrayListFriends
										.get(position).getBuddyMessageUID());
							}
						}
					}
				} else {
					// Group rows lower the counts on every tap, with no status check, and mark the
					// buddy message read.
					usermessegesiz--;
					int size = Util.getMessgesize();
					Util.setMessgesize(size - 1);
					setUser_messegesize_img();

					// Set to 1 so onResume reloads the friend list after the opened screen
					// returns.
					frendstart = 1;
					Intent it = new Intent(context,
							ManageShareGruopActivity.class);
					it.putExtra("GroupName", groupNames.get(position));
					it.putExtra("GroupUID", arrayListFriends.get(position)
							.getGroupUID());
					startActivity(it);
					new setReadBuddyMessage().execute(arrayListFriends
							.get(position).getBuddyMessageUID());
				}
			}
		});

		// Click handling for the message list. Positions shift by one when the system-message
		// header is present.
		fglistView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (jsonShareMessage.getSystemMessage().getContent() != null) {
					// Position 0 is the header. Jump type "1" opens the URL in the in-app browser
					// titled with the type text, and any other type hands it to the system through
					// ACTION_VIEW.
					if (position == 0) {
						if (jsonShareMessage.getSystemMessage().getJumpType()
								.equals("1")) {
							// 跳入应用内置浏览器
							CountlyAgent.onEvent(context, "UMpushviewdetail", "系统通知");
							Intent intent = new Intent();
							intent.putExtra("param_item", jsonShareMessage.getSystemMessage().getTypeText());
							intent.putExtra("URL", jsonShareMessage.getSystemMessage().getUrl()); 
							intent.setClass(context, URLBrowerByTitleActivity.class);
							startActivity(intent);
						} else {
							Uri uri = Uri.parse(jsonShareMessage
									.getSystemMessage().getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					} else {
						if (NetworkUtils.isNetworkConnected(context)) {
							CountlyAgent.onEvent(context, "UMpushviewdetail", "消息（分享、评论、OCR、随访）");
							// With the header, data rows start at position 1. Tapping position 3
							// reads messgePartials.get(2).
							if (messgePartials.get(position - 1).getType()
									.equals("1")) {
								// The status is not changed locally, so the list reload triggered
								// by frendstart = 2 on resume is what replaces the stale status.
								if (messgePartials.get(position - 1)
										.getStatus().equals("1")) {
									sharemessegesiz--;
									int size = Util.getMessgesize();
									Util.setMessgesize(size - 1);
									setShare_messegesize_img();

									new setReadShareMessage()
											.execute(messgePartials.get(position - 1).getUid());
								}
								frendstart = 2;
								Intent it = new Intent(context,
										ShareDetailsActivity.class);
								it.putExtra("ShareUID",
										messgePartials.get(position - 1).getShareuid());
								startActivity(it);
							}

							if (messgePartials.get(position - 1).getType()
									.equals("5")) {
								// For OCR rows, unread is status "0", because GetShareMessageList
								// maps a read OCR message to "2" and an unread one to "0".
								if (messgePartials.get(position - 1).getStatus()
										.equals("0")) {
									sharemessegesiz--;
									int size = Util.getMessgesize();
									Util.setMessgesize(size - 1);
									setShare_messegesize_img();
									new setReadOcrMessage().execute(messgePartials
											.get(position - 1).getUid());
								}
								frendstart = 2;
								Intent intent = new Intent();
								intent.setClass(context,
										CaseViewActivity.class);
								intent.putExtra("uid", messgePartials.get(position - 1)
										.getUid());
								intent.putExtra("msg", "消息");
								context.startActivity(intent);
							}
							if (messgePartials.get(position - 1).getType()
									.equals("6")) {
								// Follow-up rows use "1" as their unread status, like share rows.
								if (messgePartials.get(position - 1).getStatus()
										.equals("1")) {
									sharemessegesiz--;
									int size = Util.getMessgesize();
									Util.setMessgesize(size - 1);
									setShare_messegesize_img();
									new setReadFollowUpMessage().execute(messgePartials.get(
											position - 1).getUid());
								}
								frendstart = 2;
								Intent intent = new Intent();
								intent.setClass(context,
										CaseViewActivity.class);
								intent.putExtra("uid", messgePartials.get(position - 1)
										.getUid());
								intent.putExtra("msg", "消息");
								context.startActivity(intent);
							}
						}
					}
				} else {
					// Without the header, positions map directly onto messgePartials. The three
					// type branches mirror the ones above.
					if (NetworkUtils.isNetworkConnected(context)) {
						CountlyAgent.onEvent(context, "UMpushviewdetail", "消息（分享、评论、OCR、随访）");
						if (messgePartials.get(position).getType()
								.equals("1")) {
							if (messgePartials.get(position).getStatus()
									.equals("1")) {
								sharemessegesiz--;
								int size = Util.getMessgesize();
								Util.setMessgesize(size - 1);
								setShare_messegesize_img();
								new setReadShareMessage().execute(messgePartials.get(position).getUid());
							}

							frendstart = 2;
							Intent it = new Intent(context,
									ShareDetailsActivity.class);
							it.putExtra("ShareUID", messgePartials.get(position).getShareuid());
							startActivity(it);
						}
						if (messgePartials.get(position).getType()
								.equals("5")) {

							if (messgePartials.get(position).getStatus()
									.equals("0")) {
								sharemessegesiz--;
								int size = Util.getMessgesize();
								Util.setMessgesize(size - 1);
								setShare_messegesize_img();
								new setReadOcrMessage().execute(messgePartials.get(
										position).getUid());
							}
							frendstart = 2;
							Intent intent = new Intent();
							intent.setClass(context,
									CaseViewActivity.class);
							intent.putExtra("uid", messgePartials.get(position)
									.getUid());
							// OCR rows opened here pass an "ocrmesege" extra to CaseViewActivity
							// instead of the "msg" extra used elsewhere.
							intent.putExtra("ocrmesege", "ocrmesege");
							context.startActivity(intent);
						}
						
						if (messgePartials.get(position).getType()
								.equals("6")) {

							if (messgePartials.get(position).getStatus()
									.equals("1")) {
								sharemessegesiz--;
								int size = Util.getMessgesize();
								Util.setMessgesize(size - 1);
								setShare_messegesize_img();
								new setReadFollowUpMessage().execute(messgePartials
										.get(position).getUid());
							}
							frendstart = 2;
							Intent intent = new Intent();
							intent.setClass(context,
									CaseViewActivity.class);
							intent.putExtra("uid", messgePartials.get(position)
									.getUid());
							intent.putExtra("msg", "消息");
							context.startActivity(intent);
						}
					}
				}
			}
		});

		// The cast requires the host activity to be a SlidingActivity, and any other host throws
		// ClassCastException.
		sliding_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMslidingdrawer", "通知页");
				((SlidingActivity) getActivity()).showLeft();
			}
		});

		// Returning true on ACTION_DOWN consumes the gesture, so touches on the empty-state image
		// do not reach the views beneath it.
		nosharebg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});

		RelativeLayout mother = (RelativeLayout) view.findViewById(R.id.index);
		// Same consumption for the root layout, so touches outside the lists do not pass through
		// to views behind the fragment.
		mother.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});

		// Clear-all button. The confirmation appears only when the active list, chosen by isdown,
		// has rows.
		add_fg_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isdown) {
					if (arrayListFriends.size() > 0) {
						dolog();
					}
				} else {
					if (messgePartials.size() > 0) {
						dolog();
					}
				}
			}
		});
	}

	/**
	 * Asks for confirmation before clearing. Cancel only closes the dialog, and the confirm button
	 * starts RemoveMessageAll.
	 */
	private void dolog() {
		new AlertDialog.Builder(context)
				.setTitle("您是否要清空所有消息?")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("清空",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new RemoveMessageAll().execute();
							}
						}).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/*
	 * 显示进度条
	 */
	private void showProgressDialog() {
		String title = context.getResources().getString(
				R.string.tipinfo_progress_segment_loading_title);
		String msg = context.getResources().getString(
				R.string.tipinfo_progress_segment_loading_msg);
		if (mDialog == null) {
			mDialog = ProgressDialogWrapper.showDialog(context, title, msg);
		} else {
			mDialog.show();
		}
	}

	/*
	 * 关闭进度条
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Lets the sliding menu's left view redraw after a count changes. This depends on
	 * setSlidingMenuSwitchInterface having been called.
	 */
	private void notifiedLeftView(){
		switchInterface.updateLeftView();
	}

	/**
	 * Tells the left view about the change, then shows the message badge only for a positive
	 * count.
	 */
	public void setShare_messegesize_img() {
		notifiedLeftView();
		if (sharemessegesiz > 0) {
			share_messegesize_img.setVisibility(View.VISIBLE);
		} else {
			share_messegesize_img.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tells the left view about the change, then shows the friend badge only for a positive count.
	 */
	public void setUser_messegesize_img() {
		notifiedLeftView();
		if (usermessegesiz > 0) {
			user_messegesize_img.setVisibility(View.VISIBLE);
		} else {
			user_messegesize_img.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CountlyAgent.onResume(context);
		doRefresh();
	}
	
	/**
	 * Reloads only what the last opened screen could have changed: frendstart 1 reloads friends, 2
	 * reloads messages, and 0 or no network does nothing.
	 */
	private void doRefresh(){
		if (NetworkUtils.isNetworkConnected(context)) {
			if (frendstart == 1) {
				new GetUnReadBuddyMessageList().execute();
			}
			if (frendstart == 2) {
				new GetShareMessageList().execute();
			}
		}
	}

	/**
	 * Lowers both the friend count and the stored global count by one, refreshes the badge through
	 * messgehandler, and reloads the friend list with the variant that shows no progress dialog.
	 */
	public void ReadBuddyMessageList(){
		usermessegesiz--;
		int size = Util.getMessgesize();
		Util.setMessgesize(size - 1);
		notifiedLeftView();
		Message msg = new Message();
		messgehandler.sendMessage(msg);
		new GetUnReadBuddyMessageList1().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		CountlyAgent.onPause(context);
	}

	/**
	 * 刷新信息
	* @param type
	*/
	public void refreshInfo(String type){
		try {
			msgType = type;
			requestMessageInfo();
		} catch (Exception e) {
			System.out.println("===消息"+e);
		}
	}
	

	/**
	 * Hiding only closes the dialog. Showing again reruns init, which reloads from the server,
	 * then doRefresh, which may start a second reload when frendstart is set.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			MesegeListActivity.this.closeProgressDialog();
		} else {
			init();
			doRefresh();
		}
	}

	/**
	 * Marks one follow-up row read on the server, keyed by the row uid. The response is ignored
	 * apart from closing the dialog.
	 */
	public class setReadFollowUpMessage extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();

		}

		@Override
		protected String doInBackground(String... params) {
			return  HttpSetShare.SynchronizationReadFollowUpMessage(
					context, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			MesegeListActivity.this.closeProgressDialog();
		}

	}

	/**
	 * Marks one OCR row read on the server, keyed by its medical-record UID. The response is
	 * ignored.
	 */
	public class setReadOcrMessage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationReadOcrMessage(
					context, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			MesegeListActivity.this.closeProgressDialog();
		}

	}

	/**
	 * Marks one share row read on the server, keyed by its share-message UID. The response is
	 * ignored.
	 */
	public class setReadShareMessage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return  HttpSetShare.SynchronizationReadShareMessage(
					context, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			MesegeListActivity.this.closeProgressDialog();
		}

	}

	/**
	 * Marks one buddy message read. Only here is the local cache also updated, and only here is a
	 * failure reported to the user.
	 */
	public class setReadBuddyMessage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "失败";
			String aa = HttpSetShare.SynchronizationReadBuddyMessage(
					context, params[0]);
			// Any response containing "true" counts as success, and the friend row stored under
			// this buddy-message UID gets status "4", so a later tap skips the count decrement.
			if (aa.indexOf("true") != -1) {
				friendsDao.updateFriends_Status(params[0], "4");
				result = "成功";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("成功")) {
				ToastWrapper.showText(context,
						context.getResources().getString(R.string.messagelist_operate_failure));
			}
			MesegeListActivity.this.closeProgressDialog();
		}

	}

	/**
	 * Asks for unread counts and uses them to choose which list to load first, when no tab was
	 * requested.
	 */
	public class getUnReadMessageCount extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationGetUnReadMessageCount(context);
		}

		@Override
		protected void onPostExecute(String result) {
			// Responses without "obj" are ignored, and no list is loaded. Non-numeric counts make
			// parseInt throw here.
			if (result != null && result.indexOf("obj") != -1) {
				MessageCotent messageCotent = JsonShare
						.getJsonGetUnReadMessageCount(result);
				usermessegesiz = Integer.parseInt(messageCotent.getBuddyCount());
				// The message badge counts share and OCR messages together. For example, 2 shares
				// and 1 OCR give 3.
				sharemessegesiz = Integer.parseInt(messageCotent
						.getShareCount()) + Integer.parseInt(messageCotent.getOcrCount());
				setUser_messegesize_img();
				// A positive message count or system count opens the message list. Otherwise,
				// pending friend requests open the friend list, and with nothing unread the
				// message list is shown. For example, buddy 2 and all others 0 loads the friend
				// list and sets isdown true.
				if (sharemessegesiz > 0
						|| Integer.parseInt(messageCotent.getSysCount()) > 0) {
					new GetShareMessageList().execute();
					setShare_messegesize_img();
					isdown = false;
				} else {
					if (usermessegesiz > 0) {
						new GetUnReadBuddyMessageList().execute();
						isdown = true;
						setUser_messegesize_img();
					} else {
						new GetShareMessageList().execute();
						isdown = false;
						setShare_messegesize_img();
					}
				}
			}
			MesegeListActivity.this.closeProgressDialog();
		}
	}

	/**
	 * Loads the message list online, replaces the cached share messages and their senders, and
	 * rebuilds messgePartials.
	 */
	public class GetShareMessageList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();

		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationGetShareMessageList(context);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result keeps the current rows. Any other result clears them first, so a
			// response without "obj" leaves an empty list.
			if (result != null) {
				messgePartials.clear();
				if (result.indexOf("obj") != -1) {
					// The cache for this user is wiped before refilling, so the offline path only
					// sees the latest server list.
					shareMessageDao.deleteAllShareInfo(myid);
					jsonShareMessage = JsonShare.getJsonGetShareMessageList(result);

					// Shares and friends are paired by index: friend i is the sender of share i. A
					// shorter friend list makes get(i) throw.
					for (int i = 0; i < jsonShareMessage.getShareMessages().size(); i++) {
						shareMessageDao.insertShareMessage(jsonShareMessage.getShareMessages().get(i), myid);
						Friends friends = jsonShareMessage.getFriends().get(i);
						friends.setMyID(myid);
						friendsDao.insertFriends(friends);
					}
					
					for (int i = 0; i < jsonShareMessage.getAccessMessages().size(); i++) {
						MessgePartial messgePartial = new MessgePartial();
						messgePartial.setTime(jsonShareMessage.getAccessMessages().get(i).getCreateTime());
						messgePartial.setPic(jsonShareMessage.getAccessMessages().get(i).getAvatar());
						messgePartial.setUid(jsonShareMessage.getAccessMessages().get(i).getMedicalRecordUID());
						messgePartial.setTitle(jsonShareMessage.getAccessMessages().get(i).getPatientName());
						messgePartial.setUiserid("");
						messgePartial.setShareuid("");
						messgePartial.setMessge("发来" + jsonShareMessage.getAccessMessages().get(i).getFollowUpCount() + "条随访消息");
						messgePartial.setType("6");
						messgePartial.setStatus(jsonShareMessage.getAccessMessages().get(i).getStatus());
						messgePartials.add(messgePartial);
					}
					
					for (int i = 0; i < jsonShareMessage.getOcrMessages().size(); i++) {
						MessgePartial messgePartial = new MessgePartial();
						// OCR content is '^'-separated. "A^B" gives title A and message B, and
						// "A^B^C" also sets content C. Any other part count leaves these fields
						// unset.
						String[] s = jsonShareMessage.getOcrMessages().get(i).getContent().split("\\^");
						switch (s.length) {
						case 2:
							messgePartial.setTitle(s[0]);
							messgePartial.setMessge(s[1]);
							break;
						case 3:
							messgePartial.setTitle(s[0]);
							messgePartial.setMessge(s[1]);
							messgePartial.setContent(s[2]);
							break;
						default:
							break;
						}

						messgePartial.setTime(jsonShareMessage
								.getOcrMessages().get(i).getCreateTime());
						messgePartial.setPic(jsonShareMessage.getOcrMessages().get(i)
								.getPath());
						messgePartial
								.setUid(jsonShareMessage.getOcrMessages().get(i).getMedicalRecordUID());

						messgePartial.setUiserid("");
						messgePartial.setShareuid("");

						// A read OCR message gets status "2" and an unread one "0", which the
						// click listener and RemoveMessageAll treat as the unread value.
						if(jsonShareMessage.getOcrMessages().get(i).getRead().equals("true")){
							messgePartial.setStatus("2");
						} else {
							messgePartial.setStatus("0");
						}
						messgePartial.setType("5");
						messgePartials.add(messgePartial);
					}

					for (int i = 0; i < jsonShareMessage.getShareMessages()
							.size(); i++) {
						MessgePartial messgePartial = new MessgePartial();

						// A non-empty remark name is preferred as the title, with the sender's
						// real name as the fallback, the same rule as the offline path.
						if (jsonShareMessage.getFriends()
								.get(i)
								.getRemarkName() != null
								&& !jsonShareMessage.getFriends()
										.get(i)
										.getRemarkName()
										.equals("")) {
							messgePartial.setTitle(jsonShareMessage
									.getFriends().get(i)
									.getRemarkName());
						} else {
							messgePartial.setTitle(jsonShareMessage
									.getFriends().get(i)
									.getTruename());
						}

						if (jsonShareMessage.getShareMessages()
								.get(i)
								.getMedicalRecordUID().equals("")) {
							messgePartial.setMessge("分享图片");
						} else {
							messgePartial.setMessge("分享病历");
						}
						messgePartial
								.setContent("有"
										+ jsonShareMessage
												.getShareMessages()
												.get(i).getCommentCount()
										+ "条评论");
						messgePartial.setTime(jsonShareMessage
								.getShareMessages().get(i)
								.getServerCreateTime());
						messgePartial.setPic(jsonShareMessage
								.getShareMessages().get(i)
								.getImagePath());
						messgePartial
								.setUid(jsonShareMessage
										.getShareMessages().get(i)
										.getShareMessageUID());

						messgePartial.setUiserid(jsonShareMessage
								.getFriends().get(i).getUserID());
						messgePartial.setShareuid(jsonShareMessage
								.getShareMessages().get(i)
								.getShareUID());
						messgePartial.setStatus(jsonShareMessage
								.getShareMessages().get(i).getStatus());
						messgePartial.setType("1");
						messgePartials.add(messgePartial);
					}

					// All three kinds are merged before sorting, so they interleave in the
					// comparator's order rather than grouped by kind.
					MessgeTimeComparator messgeTimeComparator = new MessgeTimeComparator(0);
					Collections.sort(messgePartials,messgeTimeComparator);
				}
			}
			Message msg = new Message();
			msg.obj = "1";
			handler.sendMessage(msg);
			// Cleared so the next onResume does not reload again unless another screen is opened.
			frendstart = 0;
			MesegeListActivity.this.closeProgressDialog();
		}
	}

	/**
	 * Same load as GetUnReadBuddyMessageList but without the progress dialog. ReadBuddyMessageList
	 * uses it to refresh in the background.
	 */
	public class GetUnReadBuddyMessageList1 extends
			AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationGetUnReadBuddyMessageList(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				arrayListFriends.clear();
				// A response without "obj" leaves arrayListFriends empty, and the old groupNames
				// remain.
				if (result.indexOf("obj") != -1) {
					UserMessage u = JsonShare.getJsonFriendsMessageList(result);
					groupNames = u.getGroupNames();
					for(Friends friend : u.getFriends()){
						// A friend not yet stored for this user is inserted with creation and
						// update times before its buddy message. A known friend only gets the
						// buddy message stored.
						if (friendsDao.finduserID(friend.getUserID(), ""+Util.getUserId(context)) == null || friendsDao.finduserID(friend.getUserID(), ""+Util.getUserId(context)).equals("")) {
							friend.setMyID(""+Util.getUserId(context));
							friend.setCreateTime(TimeUtil.gettimeYMDkkms());
							friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
							friendsDao.insertFriends(friend);
							BuddyMessage buddyMessage = new BuddyMessage();
							
							buddyMessage.setBuddyMessageUID(friend.getBuddyMessageUID());
							buddyMessage.setActiveUserID(friend.getUserID());
							buddyMessage.setMessage(friend.getMessage());

							buddyMessageDao.insertBuddyMessage(buddyMessage, myid);							
						} else {
							BuddyMessage buddyMessage = new BuddyMessage();
							buddyMessage.setBuddyMessageUID(friend.getBuddyMessageUID());
							buddyMessage.setActiveUserID(friend.getUserID());
							buddyMessage.setMessage(friend.getMessage());
							buddyMessageDao.insertBuddyMessage(buddyMessage, myid);
						}
					}
					// Replaces the list object instead of filling it, which is why the handler
					// builds a new adapter.
					arrayListFriends = u.getFriends();
				}
			}
			Message msg = new Message();
			msg.obj = "0";
			handler.sendMessage(msg);
			frendstart = 0;
		}
	}

	/**
	 * Loads pending friend and group requests with a progress dialog, caching each sender and
	 * buddy message and replacing arrayListFriends and groupNames.
	 */
	public class GetUnReadBuddyMessageList extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationGetUnReadBuddyMessageList(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				arrayListFriends.clear();
				if (result.indexOf("obj") != -1) {
					// groupNames is taken from the same response as the friends, so it stays
					// aligned with them by position.
					UserMessage u = JsonShare.getJsonFriendsMessageList(result);
					groupNames = u.getGroupNames();
					for(Friends friend : u.getFriends()){
						if (friendsDao.finduserID(friend.getUserID(), ""+Util.getUserId(context)) == null || friendsDao.finduserID(friend.getUserID(), ""+Util.getUserId(context)).equals("")) {
							friend.setMyID(""+Util.getUserId(context));
							friend.setCreateTime(TimeUtil.gettimeYMDkkms());
							friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
							friendsDao.insertFriends(friend);
							BuddyMessage buddyMessage = new BuddyMessage();
							
							buddyMessage.setBuddyMessageUID(friend.getBuddyMessageUID());
							buddyMessage.setActiveUserID(friend.getUserID());
							buddyMessage.setMessage(friend.getMessage());

							buddyMessageDao.insertBuddyMessage(buddyMessage, myid);							
						} else {
							BuddyMessage buddyMessage = new BuddyMessage();
							buddyMessage.setBuddyMessageUID(friend.getBuddyMessageUID());
							buddyMessage.setActiveUserID(friend.getUserID());
							buddyMessage.setMessage(friend.getMessage());
							buddyMessageDao.insertBuddyMessage(buddyMessage, myid);
						}
					}
					arrayListFriends = u.getFriends();
				}
			}
			Message msg = new Message();
			msg.obj = "0";
			handler.sendMessage(msg);
			frendstart = 0;
		}
	}

	/**
	 * Deletes every row of the active list on the server. On success it lowers the stored global
	 * count and empties the local list.
	 */
	public class RemoveMessageAll extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MesegeListActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			// Friend rows are sent as type "2" entries keyed by their buddy-message UID.
			if (isdown) {
				CountlyAgent.onEvent(context, "UMclearfriend", "好友通知清空");

				ArrayList<MessgePartial> removearrayList = new ArrayList<MessgePartial>();
				for (int i = 0; i < arrayListFriends.size(); i++) {
					MessgePartial messgePartial = new MessgePartial();
					messgePartial.setType("2");
					messgePartial.setUid(arrayListFriends.get(i)
							.getBuddyMessageUID());
					removearrayList.add(messgePartial);
				}
				result = HttpSetShare.SynchronizationRemoveMessageList(context,
						removearrayList);
			} else {
				CountlyAgent.onEvent(context, "UMclearmessage", "消息通知清空");

				ArrayList<MessgePartial> removearrayList = new ArrayList<MessgePartial>();

				// removearrayList is a copy of messgePartials, so the type "3" system entry added
				// below goes only to the server request.
				removearrayList.addAll(messgePartials);

				// A system message, if present, is sent as a type "3" entry with its id, so the
				// header is cleared along with the rows.
				if(jsonShareMessage.getSystemMessage()!=null){
					MessgePartial messgePartial = new MessgePartial();
					messgePartial.setType("3");
					messgePartial.setUid(jsonShareMessage.getSystemMessage().getSystemmessageid());
					removearrayList.add(messgePartial);
				}

				result = HttpSetShare.SynchronizationRemoveMessageList(context,
						removearrayList);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result leaves the counts and lists unchanged. isdown is read again here, so
			// the branch follows the tab active when the task finishes.
			if (result != null) {
				Message msg = new Message();
				if (isdown) {
					int size = Util.getMessgesize();
					// On the friend tab every row is subtracted, read or not. For example, a
					// stored count of 7 with 3 friend rows becomes 4.
					Util.setMessgesize(size - arrayListFriends.size());
					msg.obj = "0";
					arrayListFriends.clear();
				} else {
					int size = Util.getMessgesize();
					int unread = 0;
					for (MessgePartial partial : messgePartials) {
						// Counts unread rows with the same rules as the click listener. For
						// example, rows (type 1, status 1), (type 5, status 0) and (type 6, status
						// 2) give unread 2.
						if (("1".equals(partial.getType()) || "6".equals(partial.getType()))
								&& "1".equals(partial.getStatus())
								|| "5".equals(partial.getType()) && "0".equals(partial.getStatus())) {
							unread++;
						}
					}
					Util.setMessgesize(size - unread);
					msg.obj = "1";
					messgePartials.clear();
				}
				handler.sendMessage(msg);
			}
		}
	}
}
