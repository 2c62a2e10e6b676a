/*
 * Shows the home list of medical records: it resolves the current group and sort key from
 * preferences, loads records on background AsyncTasks, folds them into Category sections and
 * pushes them into the adapter behind an XListView. Every refresh goes through sendMessage. Time
 * sort keys use RefreshListByTimeTask, which pages 100 records at a time into pagedRecords; other
 * sort keys use RefreshListTask, which does no paging. Both tasks build sections in
 * getCategoriesAndData and finish in refreshView on the UI thread. The status field is set in
 * onPause and by the slide button, and onResume reads it to choose the reload, while groupname,
 * groupid, sorting_tv, offset and pagedRecords are shared between UI callbacks and the background
 * tasks.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.SearchCasesActivity;
import com.drarorel.dossier.adapter.IndexListAdapter;
import com.drarorel.dossier.asynctask.ActivityBannerImageTask;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.MedicalRecordGroupUtil;
import com.drarorel.dossier.medicalrecord.activity.MindManager;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SortView;
import com.drarorel.dossier.medicalrecord.activity.slider.SlidermenuSwitchInterface;
import com.drarorel.dossier.medicalrecord.activity.view.PopupView;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.Category;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.model.MessageCotent;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.DownloadDateUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.TimeComparator;
import com.drarorel.dossier.util.UTimeComparator;
import com.drarorel.dossier.util.UpDateUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives XListView pull-to-refresh and load-more callbacks, uses the scroll callback to drive
 * the sticky section header, and returns false from its long-click hook.
 */
public class IndrxActivity extends Fragment implements  
		XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnLongClickListener {
	private static final String TAG = IndrxActivity.class.getSimpleName();
	/**
	 * Context menu item ids; LONG_CLICK_OPERA_SNAP is also the request code when the capture
	 * screen is started for a result.
	 */
	private static final int LONG_CLICK_OPERA_DEL = Menu.FIRST;
	private static final int LONG_CLICK_OPERA_SNAP = Menu.FIRST + 1;
	
	/**
	 * Refresh codes passed to sendMessage and on to RefreshListByTimeTask. Only
	 * RECORD_LIST_REFRESH_AFTER_SYNC and RECORD_LIST_LOAD_MORE are checked anywhere; every other
	 * value reloads from offset 0.
	 */
	public final static String RECORD_LIST_INITIALIZE = "0";
	public final static String RECORD_LIST_GROUP = "1";
	public final static String RECORD_LIST_REFRESH_AFTER_SYNC = "2";	
	/**
	 * Same value as RECORD_LIST_INITIALIZE, so sendMessage and the tasks handle both codes the
	 * same way.
	 */
	public final static String RECORD_LIST_REFRESH_AFTER_GROUP_REMOVED = "0";//after removed one dynamic group
	public final static String RECORD_LIST_LOAD_MORE = "4";
	public final static String RECORD_LIST_SORT = "5";
	
	private Context context;
	private Chart_TimelineDao chart_TimelineDao;
	
	private PopupWindow popupWindow;
	private SlidermenuSwitchInterface switchInterface;
	private ViewGroup view;
	private XListView index_list;
	private IndexListAdapter indexListAdapter;
	private RelativeLayout header_group;
	private RelativeLayout rLayout_listTop;
	private TextView list_title_name;
	private TextView tv_listTop;
	private TextView tv_listItemSize;
	private TextView max_data_tv;
	private MedicalRecordDao medicalRecordDao;
	/**
	 * Backing list handed to IndexListAdapter at creation; refreshList clears and refills this
	 * same instance, so the adapter never needs replacing.
	 */
	private ArrayList<Category> listData = new ArrayList<Category>();
	/**
	 * Title of the group being shown; initData reads it from preferences, and getGroupIdFromName
	 * maps it to groupid.
	 */
	public String groupname = "全部病历";
	/**
	 * Group id used by DAO queries: "全部病历" for the all-records view, "" for 未分组, otherwise the uid
	 * that findGroupUid returns for groupname.
	 */
	private String groupid = "";
	/**
	 * Current sort key. The three time keys accepted by isSortingByTime route refreshes to the
	 * paged task; case-code and name keys route to RefreshListTask.
	 */
	public String sorting_tv = "就诊时间";
	private MedicalRecordGroupUtil groupUtil;
	private RefreshListTask refreshListTask;
	private RefreshListByTimeTask refreshListByTimeTask;
	private ActivityBannerImageTask activityBannerImageTask;
	private MindManager mindManager;
	private MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao;
	private View addcase_img; // a text button in the list layout that IndexListMainView shares
	private ImageView img_group_no_data;
	private ImageView index_ocr_guide;
	private ImageView indx_m_guide_b;
	private ProgressBar progressBar;
	/** activity（左侧,右侧）切换的状态值。 */
	private int status = 0;
	/**
	 * Page size and start offset, held as strings because findLimitMedicalRecord takes strings.
	 * onLoadMore sets offset to the count already loaded, and any other time-sorted refresh resets
	 * them to "0" and "100".
	 */
	private String size = "100";
	private String offset = "0";
	/**
	 * Records gathered page by page by RefreshListByTimeTask; for a logged-in user with a time
	 * sort, getMedicalRecordGroups groups this list instead of querying again.
	 */
	private ArrayList<MedicalRecord> pagedRecords = new ArrayList<MedicalRecord>();
	/**
	 * Default listener that drives progressBar; refreshes after a sync get the do-nothing listener
	 * from getOnProgressChangedListener instead.
	 */
	private OnProgressChangedListener onProgressChangedListener = new RefreshProgressChangedListener();
	private View userGuidanceViewContainer;
	private UserGuidanceView userGuidanceView;

	public void setSlidingMenuSwitchInterface(SlidermenuSwitchInterface switchInterface) {
		this.switchInterface = switchInterface;
	}
	
	/**
	 * Returns true only when the group popup was open and has now been dismissed, so a caller can
	 * tell whether anything was closed.
	 */
	public boolean closePopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the view, DAOs and helpers, wires every click listener, then calls initData to load
	 * group and sort from preferences. The list itself is not loaded here: status is set to 0 so
	 * the following onResume starts the first load.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		status = 0;
		// Inflated without a parent; the fragment manager attaches the returned view.
		view = (ViewGroup) inflater.inflate(R.layout.index, null);
		context = getActivity();
		medicalRecordDao = new MedicalRecordDao(context);
		chart_TimelineDao = new Chart_TimelineDao(context);
		// Clears the destroyed flag that the handler checks before showing the sync-interrupted
		// toast.
		Util.setIsonDestroy(false);
		mindManager = new MindManager(context);
		groupUtil = new MedicalRecordGroupUtil(context);
		medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
		if(NetworkUtils.isNetworkConnected(context)) {
			CountlyAgent.appAutoUpgrade(context);
		}
		Util.setIsLeft(false);

		index_ocr_guide = (ImageView) view.findViewById(R.id.index_ocr_guide);
		indx_m_guide_b = (ImageView) view.findViewById(R.id.indx_m_guide_b);
		index_list =(XListView) view.findViewById(R.id.index_list);
		// Load-more is enabled, but the footer is closed at creation and only shown when a
		// time-sorted page returns 100 or more records.
		index_list.setPullLoadEnable(true);
		index_list.setXListViewListener(this);
		index_list.setOnScrollListener(this);
		list_title_name = (TextView) view.findViewById(R.id.list_title_name);
		rLayout_listTop = (RelativeLayout) view.findViewById(R.id.rlayout_list_top);
		tv_listTop = (TextView) view.findViewById(R.id.tv_list_top);
		tv_listItemSize = (TextView) view.findViewById(R.id.tv_list_item_size);
		img_group_no_data = (ImageView) view.findViewById(R.id.img_group_no_data);
		ImageView ocr_img =(ImageView) view.findViewById(R.id.ocr_img);
		TextView  sorting =(TextView) view.findViewById(R.id.sorting);
		max_data_tv =(TextView) view.findViewById(R.id.max_data_tv);
		header_group = (RelativeLayout) view.findViewById(R.id.header_group);
		ImageView sliding_img = (ImageView) view.findViewById(R.id.sliding_img);		
		ImageView  remind_img =(ImageView) view.findViewById(R.id.remind_img);		
		ImageView select =(ImageView) view.findViewById(R.id.select);
		addcase_img = view.findViewById(R.id.addcase_img);
		progressBar = (ProgressBar) view.findViewById(R.id.refreshing_progress);
		userGuidanceViewContainer = view.findViewById(R.id.rlayout_story_guide);
		gotoXinshuLingWorld = view.findViewById(R.id.index_story_btn);
		userGuidanceView = new UserGuidanceView();
		
		// Camera-create flow: hide the index guide, stop if the account still needs activation or
		// profile completion, show the limit dialog if the record limit is reached, then open
		// capture with the current group name unless the camera is unavailable.
		ocr_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMcreatMRcamera", "拍照创建病历");		
				hideIndexGuide();
				//to check the activated and completed the info				
				if (!Util.needActiveOrComplete(context)) {
					if (Util.hasReachedLimit(context, medicalRecordDao)) {
						DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
					} else {
						if (!CameraUtil.willWarnCameraNotAvailable(getActivity())) {
							Intent intent = new Intent(context, ContinuousCaptureActivity.class);
							intent.putExtra("source", "侧边栏");
							intent.putExtra("flag", "0");
							intent.putExtra("groupname", groupname);
							startActivity(intent);
						}
					}
				}				
			}	
		});

		sorting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()){
					sort();
				}						
			}		
		});
		
		header_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()){
					PopupView popupView = new PopupView();
					popupWindow = popupView.openGroupPopupwin(header_group, context, IndrxActivity.this, view, groupUtil);
				}						
			}		
		});
		
		sliding_img.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMslidingdrawer", "病历列表首页");
				// Status 1 is the same value onPause sets for a logged-in user; with it onResume
				// reloads only when a save is pending.
				status = 1;
				((SlidingActivity) getActivity()).showLeft();
				// The unread count is fetched only when a network is present and Util.getUserState
				// reports true.
				if (NetworkUtils.isNetworkConnected(context) && Util.getUserState(context)) {
					new GetUnReadMessageCount().execute();
				}
			}		
		});
		
		remind_img.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Intent intent = new Intent();				
				intent.setClass(context, RemindActivity.class);
				context.startActivity(intent);	
			}		
		});

		listData.clear();
		// The adapter receives this fragment as well as the shared listData list.
		indexListAdapter = new IndexListAdapter(IndrxActivity.this, context, listData);
		index_list.setAdapter(indexListAdapter);
		index_list.setCacheColorHint(0);
		index_list.closeFooter();
		index_list.setDivider(null);
		index_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// While Util.isIsLeft() is true a tap reopens the left menu instead of opening a
				// record.
				if (Util.isIsLeft()) {
					((SlidingActivity) context).showLeft();
				} else {
					// Rows that are null or not MedicalRecord instances are ignored, as is a
					// record whose uid is "0"; only other records open CaseViewActivity with their
					// uid.
					Object item = adapterView.getAdapter().getItem(position);
					if (item != null && item instanceof MedicalRecord) {
						MedicalRecord record = (MedicalRecord)item;
						if (!record.getUid().equals("0")) {
							Intent intent = new Intent();
							intent.setClass(context, CaseViewActivity.class);
							intent.putExtra("uid", record.getUid());
							context.startActivity(intent);
						}
					}
				}
			}		
		});
		
		select.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				if (!Util.isIsLeft()) {
					Intent intent = new Intent();				
					intent.setClass(context, SearchCasesActivity.class);
					startActivity(intent);
				}
			}		
		});
		
		// Same capture launch as ocr_img, but without the record-limit check and without passing
		// the group name.
		indx_m_guide_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideIndexGuide();
				if (!Util.needActiveOrComplete(context)) { //to check the activated and completed the info
					if (!CameraUtil.willWarnCameraNotAvailable(getActivity())) {
						Intent intent = new Intent(context,	ContinuousCaptureActivity.class);
						intent.putExtra("source", "侧边栏");
						intent.putExtra("flag", "0");
						startActivity(intent);
					}
				}
			}	
		});		
		registerForContextMenu(index_list); // 注册上下文菜单到ListView 
		
		initData();
		return view;
	}
	
	/**
	 * Runs the resume steps only when no password screen was launched. A group that vanished
	 * triggers its own reload; otherwise status picks the action: 0 reloads from scratch, 1
	 * reloads only after a pending save, and 2 switches to 1 and reloads.
	 */
	public void onResume() {
		super.onResume();
		CountlyAgent.onResume(context);

		if (!willShowPasswordScreen()) {
			handleRemind();
			handleShowIndexGuideState();
			loadBanner();
			updateEditStatus();
			// handleGroupChanges returns true after it has already sent a reload, so the status
			// branch is skipped to avoid a second refresh.
			if (!handleGroupChanges()) {
				if (status == 0) {
					sendMessage(RECORD_LIST_INITIALIZE);
				} else if (status == 1){
					// The save flag is consumed once: cleared, the upload service started, the
					// list reloaded with code "3" (a full reload, since only the sync and
					// load-more codes are special), and the left menu told to update.
					if (Util.isSave()) {
						Util.setSave(false);
						Util.startUpService(context);
						sendMessage("3");
						notifiedLeftView();
					}
				} else if (status == 2){		
					// Status 2 comes from onPause when Util.getUserState was false; it is switched
					// back to 1 before the reload is sent.
					status = 1;
					if (Util.hasNotLogin(context)) {
						pagedRecords = medicalRecordDao.onUserfindLimitMedicalRecord(groupid);
					} else {
						pagedRecords = medicalRecordDao.findLimitMedicalRecord(Util.getUserId(context) + "", "100", offset, "就诊时间" , "全部病历");
					}
					sendMessage(RECORD_LIST_INITIALIZE);
				}
			}
		}
	}

	/**
	 * 处理按照病历自定义组对病历进行分组后出现的变化，如删除自定义组后，则会将病历归入全部病历组中，
	 * 对于这种情况需要刷新界面。
	 * 
	 * @return 如果有刷新过界面
	 */
	private boolean handleGroupChanges() {		
		// Returns null when no group row matches groupid, which currentGroupWasDeleted uses to
		// detect a removed custom group.
		String dbname = medicalRecord_ManageGroupDao.findGroupName(groupid);
		// Example: groupid "g1" whose group was deleted gives dbname null, so the view falls back
		// to 全部病历 and reloads; the two built-in ids never take this branch.
		if (currentGroupWasDeleted(dbname)) {
			list_title_name.setText("全部病历");
			groupname = "全部病历";
			groupid = "全部病历";
			sendMessage(RECORD_LIST_INITIALIZE);
			return true;
		} else {
			groupname = getGroupName();
			list_title_name.setText(groupname);
			return false;
		}
	}

	/**
	 * Maps groupid back to a display title: the two built-in ids map to fixed strings, any other
	 * id to the name stored for that group.
	 */
	private String getGroupName() {
		String name = "";
		if("全部病历".equalsIgnoreCase(groupid)){
			name = "全部病历";
		} else if("".equalsIgnoreCase(groupid)) {
			name = "未分组";
		} else {
			name = medicalRecord_ManageGroupDao.findGroupName(groupid);
		}
		return name;
	}

	private boolean currentGroupWasDeleted(String dbname) {
		// The built-in ids "全部病历" and "" have no group row, so they are excluded before the null
		// check.
		return !Arrays.asList("全部病历","").contains(groupid) && dbname == null;
	}

	private void handleRemind() {
		// The reminder service is started on each call unless MySharedPreferences.isRemindAll
		// reports true.
		if (!MySharedPreferences.isRemindAll(context)) {
			mindManager.startremind();//开启提醒服务
		}
	}

	private void handleShowIndexGuideState() {
		// Three cases: if the index-guide preference is set, the two guide images are shown; else,
		// for a logged-in user whose first-OCR guide state is 1, the guidance panel is shown;
		// otherwise everything is hidden. In the first case hideIndexGuide runs first and calls
		// changeShowIndexGuideState, then the images are made visible again here.
		if (MySharedPreferences.isShowIndexGuideState(context)) {
			hideIndexGuide();
			index_ocr_guide.setVisibility(View.VISIBLE);
			indx_m_guide_b.setVisibility(View.VISIBLE);
		} else if ((!Util.hasNotLogin(context)) && (MySharedPreferences.getShowFirstOcrGuideState(context)==1)) {
				showUserGuidanceView();
				index_ocr_guide.setVisibility(View.GONE);
				indx_m_guide_b.setVisibility(View.GONE);
		} else {
			hideUserGuidanceView();
			index_ocr_guide.setVisibility(View.GONE);
			indx_m_guide_b.setVisibility(View.GONE);
		}
	}

	/**
	 * A new banner task is created on every resume; onPause cancels it and stops the banner
	 * through cancelRunningTasks.
	 */
	private void loadBanner() {
		activityBannerImageTask = new ActivityBannerImageTask(getActivity());
		activityBannerImageTask.execute();
		activityBannerImageTask.startShowBanner();
	}

	/**
	 * The banner is stopped even if its task has already finished, and the reference is dropped so
	 * the next loadBanner starts fresh.
	 */
	private void cancelRunningTasks() {
		cancelTask(activityBannerImageTask);
		if (activityBannerImageTask != null) {
			activityBannerImageTask.stopShowBanner();
		}
		activityBannerImageTask = null;
	}

	/**
	 * Called before restarting a refresh so two tasks never write listData and pagedRecords at
	 * once.
	 */
	private void cancelRefreshingTasks() {
		cancelTask(refreshListTask);
		cancelTask(refreshListByTimeTask);
	}
	
	/**
	 * Only a task in RUNNING state is cancelled, with interruption; pending or finished tasks are
	 * left alone.
	 */
	private void cancelTask(AsyncTask task) {
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}
	
	/**
	 * The open-password flag is cleared before OpenPdActivity starts, so returning from that
	 * screen does not launch it again; a true result makes onResume skip all other work.
	 */
	private boolean willShowPasswordScreen() {
		if (Util.isOpenpw() && AppUseStateShareService.getInstance(context).isOpenMyPD()) {
			Util.setOpenpw(false);
			Intent intent1 = new Intent();
			intent1.setClass(context, OpenPdActivity.class);
			startActivity(intent1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bumps the version of every record reported by isEditstatus by 2: a null or empty version
	 * becomes "2", and "5" becomes "7". A non-numeric version would throw NumberFormatException
	 * from parseInt.
	 */
	private void updateEditStatus() {
		ArrayList<String> isEditstatus = medicalRecordDao.isEditstatus();
		for(String s: isEditstatus) {
			String v = medicalRecordDao.findVer(s);
			if(v == null || v.equals("")){
				v = "2";
			} else {
				int new_v = Integer.parseInt(v);
				new_v = new_v +2;
				v = new_v+"";
			}
			medicalRecordDao.updateVersion(s, v);
		}
	}

	/**
	 * Sets the title and defaults a blank sort key to 就诊时间, then starts a refresh. If a refresh is
	 * already running, it is cancelled and replaced, except for the after-sync code, which is
	 * dropped so a sync cannot interrupt a user-started reload.
	 */
	public void	sendMessage(String value) {
		list_title_name.setText(groupname);
		if (StringUtils.isBlank(sorting_tv)) {
			sorting_tv = "就诊时间";
		}
		if(!isTaskRunning(refreshListByTimeTask) && !isTaskRunning(refreshListTask)) {
			startRefreshing(value);
		} else if (!RECORD_LIST_REFRESH_AFTER_SYNC.equalsIgnoreCase(value)) {
			cancelRefreshingTasks();
			startRefreshing(value);
		}
	}

	private void startRefreshing(String value) {
		// Only the time task receives the refresh code; RefreshListTask always rebuilds the whole
		// list.
		if(isSortingByTime()) {//按时间排序
			refreshListByTimeTask = new RefreshListByTimeTask(getOnProgressChangedListener(value));
			refreshListByTimeTask.execute(value);    
		} else {// 如果是按照名称或者病历号等排序
			refreshListTask = new RefreshListTask(getOnProgressChangedListener(value));
			refreshListTask.execute();
		}
	}

	/**
	 * After-sync refreshes run silently with the do-nothing listener; every other code uses the
	 * shared progress-bar listener.
	 */
	private OnProgressChangedListener getOnProgressChangedListener(String value) {
		return RECORD_LIST_REFRESH_AFTER_SYNC.equalsIgnoreCase(value) ? 
				DoNothingOnProgressChangedListener.instance():
				onProgressChangedListener;
	}

	private boolean isTaskRunning(AsyncTask task) {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}

	/**
	 * Loads sort key and group name from preferences, resolves groupid once, tells the left menu
	 * to update, and wires the create-record button.
	 */
	private void initData() {	
		sorting_tv = MySharedPreferences.getSort(context, "就诊时间");
		groupname = MySharedPreferences.getGroupname(context);	
		groupid = getGroupIdFromName();//这里只在onCreate的时候调用一次
		notifiedLeftView();
		addcase_img.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {	
				CountlyAgent.onEvent(context, "UMcreateMR", "创建病历");
				if (!Util.needActiveOrComplete(context)) {//to check the activated and completed the info
					if (Util.hasReachedLimit(context, medicalRecordDao)) {
						DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
					} else {		
						// New records are created in the current group; the screen opens only
						// while the left menu flag is false.
						if (!Util.IsLeft) {
							Intent intent = new Intent();
							intent.setClass(context, NewCaseActivity.class);
							intent.putExtra("uid", "");
							intent.putExtra("groupname", groupname);
							intent.putExtra("newm", "新建病历");
							startActivity(intent);
						}
					}
				}					
			}		
		});	
	}

	
	private void notifiedLeftView() {
		if(switchInterface != null) {
			switchInterface.updateLeftView();
		}
	}
	
	/**
	 * Pull-down only stops the list animations, stamps the time and, when online, restarts sync;
	 * the list itself is not reloaded here. Offline, the hint and time show the no-network text
	 * and a toast is shown.
	 */
	@Override
	public void onRefresh() {
		MoreSet.showSyAnim();
		CountlyAgent.onEvent(context, "UMswipesyn", "下拉同步");
		SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
		String str = formatter.format(new Date());

		index_list.stopRefresh();
		index_list.stopLoadMore();
		index_list.setRefreshTime(context.getResources().getString(R.string.lvtips_update_date) + str);
		if(NetworkUtils.isNetworkConnected(context)) {
			Util.startDownUserTempletFieldService(context);
			if (!Util.needActiveOrComplete(context)) {//to check the activated and completed the info
				if(Util.hasNotLogin(context)) {
					// A user who is not logged in gets the login dialog instead of a sync.
					DialogUtil.showPicLoginDialog(context, LoginAccessDialog.DROP_DOWN);
				} else {
					Util.setManualDOWN("手动");
					Util.setManualUP("手动");
					// The sync services are restarted only when isNullLoad is set, which the
					// handler does for every message it receives, and the flag is cleared first.
					if (Util.isNullLoad()) {//是否处于同步中断状态
						Util.setNullLoad(false);
						Util.startDownService(context);
						Util.startUpService(context);
					}
				}
			}
		} else {
			index_list.setRefreshHint(context.getResources().getString(R.string.network_notfound));
			index_list.setRefreshTime(context.getResources().getString(R.string.network_please_connect));
			ToastWrapper.showText(context, context.getResources().getString(R.string.network_notfound));
		}
	}

	@Override
	public void onLoadMore() {
		// Paging exists only for time sorts, and a load-more is ignored while any refresh runs so
		// offset stays consistent. Example: with 100 records loaded, offset becomes "100" and the
		// next page starts there.
		if(isSortingByTime()) {
			if (isTaskRunning(refreshListByTimeTask) || isTaskRunning(refreshListTask)) {
				return;
			}
			offset = pagedRecords.size()+"";
			refreshListByTimeTask = new RefreshListByTimeTask(onProgressChangedListener);
			refreshListByTimeTask.execute(RECORD_LIST_LOAD_MORE);
		}
	}
	
	/**
	 * Cancels the banner task, then records status 1 for a user whose state is true, or 2
	 * otherwise, for onResume to read.
	 */
	public void  onPause(){
		super.onPause();
		Log.d(TAG, "onPause");
		cancelRunningTasks();
		CountlyAgent.onPause(context);
		status = 1;
		if(!Util.getUserState(context)) {
			status = 2;
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0,LONG_CLICK_OPERA_DEL,0,context.getResources().getString(R.string.record_oper_del));
		menu.add(0,LONG_CLICK_OPERA_SNAP,0,context.getResources().getString(R.string.record_oper_snap));
	}

	/**
	 * Handles the text messages posted through SynchronoussendMessage; every message sets the
	 * null-load flag that lets the next pull-down restart sync. The interrupted-sync message stops
	 * both services and clears the three queues, with a toast only if the fragment is not
	 * destroyed; other messages show a toast only while Util.isShow() is false.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String ck = msg.obj.toString();
			Util.setNullLoad(true);
			if (ck.equals("同步中断。请检查您的网络")) {
				Util.setShow(true);
				Util.stopUpService(context);
				Util.stopDownService(context);
				UpDateUtils.fileuppriorityQueue.clear();
				UpDateUtils.mduppriorityQueue.clear();
				DownloadDateUtils.mddownpriorityQueue.clear();
				if (!Util.isIsonDestroy()) {
					showSyToast(ck);
				}	
			} else if (!Util.isShow()) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		};	
	};
		
	/**
	 * Lets other code report sync status; the handler's code runs on the thread that created the
	 * handler, not the caller's thread.
	 */
	public void SynchronoussendMessage(String value){
		Message msg = new Message();
		msg.obj = value;
		handler.sendMessage(msg);
	}

	/**
	 * 长按事件选择
	 */
	public boolean onContextItemSelected(MenuItem item) {
	  // The adapter is read at the menu position minus one, a one-row shift between list positions
	  // and adapter indexes; non-record rows fall through to the default handling.
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	  int listIndex = info.position;
	  Object listItem = indexListAdapter.getItem(listIndex -1);
	  if (!(listItem instanceof MedicalRecord)) {
		  return super.onContextItemSelected(item);
	  }
	  MedicalRecord medicalRecord = (MedicalRecord)listItem;
	  String uid = medicalRecord.getUid();
	  int itemID = item.getItemId();
	  switch(itemID){
	  case LONG_CLICK_OPERA_DEL:
		  //显示警告对话框
		  AlertDialog.Builder deletebuilder = new AlertDialog.Builder(context); 
		  String msg = context.getResources().getString(R.string.record_del_msg);
		  String cancel =  context.getResources().getString(R.string.record_del_cancel);
		  String yes = context.getResources().getString(R.string.record_del_yes);
		  deletebuilder.setMessage(msg)
			  .setNegativeButton(cancel, new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface arg0, int arg1) {									
				}
			}).setPositiveButton(yes, new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface arg0, int arg1) {
					processDeleteLogic(uid);
				}
			}).show();
		  break;
	  // Capture for an existing record; the flag extra is 1 when the record already has
	  // attachments returned by findAllGroup_Attachtype, otherwise 0.
	  case LONG_CLICK_OPERA_SNAP:		  
				   if (!CameraUtil.willWarnCameraNotAvailable(getActivity())) {
						ArrayList<Chart_Timeline> chart_Timelines = chart_TimelineDao.findAllGroup_Attachtype(uid, false);
						Intent intent = new Intent(context, ContinuousCaptureActivity.class);
						intent.putExtra("source", "列表");
						intent.putExtra("uid", uid);
						if (chart_Timelines!=null && !chart_Timelines.isEmpty()) {
							intent.putExtra("flag", 1);
						} else {
							intent.putExtra("flag", 0);
						}
						startActivityForResult(intent, LONG_CLICK_OPERA_SNAP);
				   }			    
		  break;
	  }
	  return super.onContextItemSelected(item);
	}
	
	/**
	 * Returning false leaves the long press to the list, which then opens the registered context
	 * menu.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	public void SetGroupNmae() {
		groupname = "全部病历";
	}
	
	/** 排序选择对话框 */
	public void sort() {
		// The sort dialog opens only while the left menu flag is false; a choice is saved to
		// preferences and triggers a full reload.
		if (!Util.IsLeft) {
			SortView.show(context, sorting_tv, sorter -> {
				sorting_tv = sorter;
				MySharedPreferences.setSort(context, sorter);
				sendMessage(RECORD_LIST_INITIALIZE);
			});
		}	
	}
	
	/**
	 * Marks the fragment destroyed so the handler suppresses its toast, and clears the two caches
	 * held in Util.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		Util.setIsonDestroy(true);
		Util.clearStringCache();
		Util.clearDagnoseCache();
	}
	
	private void processDeleteLogic(String uid) {
		if(isPermitDelete_MedicalRecord(uid)){
			delete_MedicalRecord(uid);
		} else {
			ToastWrapper.showText(context, context.getResources().getString(R.string.demo_record_not_del_msg));	
		}
	}

	/**
	 * Logged-in users may delete any record; without login, deletion is allowed only when the
	 * record's user id is not a system id.
	 */
	private boolean isPermitDelete_MedicalRecord(String uid) {
		if(!Util.hasNotLogin(context)) {
			return true;
		} else {
			String userID = MedicalRecordDao.getInstance(context).findUserId(uid);
			return SystemUtils.isNotSystemUserID(userID);
		}
	}
	
	/**
	 * 删除记录
	 *
	 * @param uid
	 */
	private void delete_MedicalRecord(String uid) {
		// Uid "0" is ignored. The reminder for the record is stopped and the record is deleted
		// with its version bumped by 2, for example "3" becomes "5" and an empty version becomes
		// "2". The list then reloads, the left menu updates and the upload service starts.
		if(!uid.equals("0")) {
			mindManager.stopremind(uid);//删除病历时也要对提醒服务进行处理
			String ver = medicalRecordDao.findVer(uid);
			int new_ver = (ver == null || ver.equals("")) ? 0 : Integer.parseInt(ver);
			medicalRecordDao.delete(uid, (new_ver + 2) + "");
			sendMessage("0");//删除操作，刷新list
			notifiedLeftView();
			Util.startUpService(context);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {};

	/**
	 * Keeps the sticky header in step with scrolling: getFlagList holds the positions of section
	 * rows, and the header shows the section that contains the first visible row. Example: flags
	 * [0, 5, 12] and firstVisibleItem 7 stop at 12 and show the section at 5; past the last flag,
	 * the last section is shown.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		List<Integer> list = indexListAdapter.getFlagList();
		int size = list.size();
		if(size>0){
			if (firstVisibleItem>=1){
				rLayout_listTop.setVisibility(View.VISIBLE);		
				for (int i=0; i<size; i++) {
					if (list.get(i) > (firstVisibleItem - 1)){
						try {
							MedicalRecordGroup medicalRecordGroup = (MedicalRecordGroup) indexListAdapter.getItem(list.get(i-1));
							if (medicalRecordGroup!=null) {
								tv_listTop.setText(medicalRecordGroup.getPatientnametag());
								tv_listItemSize.setText(medicalRecordGroup.getCount() + "个");
							}
							break;				
						} catch (ClassCastException e) {
							break;
						}
					}	
					if (i == size-1) {
						try {
							MedicalRecordGroup medicalRecordGroup = (MedicalRecordGroup) indexListAdapter.getItem(list.get(i));
							if (medicalRecordGroup!=null) {
								tv_listTop.setText(medicalRecordGroup.getPatientnametag());
								tv_listItemSize.setText(medicalRecordGroup.getCount() + "个");
							}	
						} catch (ClassCastException e) {
							// The flag list is read again after a failed cast, but the loop is
							// already at its last index.
							list = indexListAdapter.getFlagList();
						}						
					}
				}
			} else {
				rLayout_listTop.setVisibility(View.GONE);
			}
		} else {
			rLayout_listTop.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the list for the case-code and name sorts, which read all records of the group at
	 * once.
	 */
	private class RefreshListTask extends AsyncTask<Void, Void, List<Category>> {
		
		private OnProgressChangedListener onProgressChangedListener;
		
		public RefreshListTask(OnProgressChangedListener onProgressChangedListener) {
			this.onProgressChangedListener = onProgressChangedListener;
		}

		@Override
		protected void onPreExecute() {
			onProgressChangedListener.startOn(progressBar);
		}

		@Override
		protected List<Category> doInBackground(Void... params) {
			// Progress runs 60, then 70 and 80 inside getCategoriesAndData, 95 at its end, and 100
			// in refreshView.
			onProgressChangedListener.updateProgress(60);
			long start = System.currentTimeMillis();
			List<Category> result = getCategoriesAndData(onProgressChangedListener);
			long timeSpan = System.currentTimeMillis() - start;
			System.out.println("timeSpan = " + timeSpan);
			return result;
		}

		@Override
		protected void onPostExecute(List<Category> categories) {
			refreshView(categories, onProgressChangedListener);
			// This task never pages, so the footer is closed and both pull animations are stopped
			// after every run.
			index_list.closeFooter();
			index_list.stopRefresh();
			index_list.stopLoadMore();
		}		
	}

	/**
	 * 	显示用于列表的数据
	 * @param categories
	 * @param progressListener
	 */
	private void refreshView(List<Category> categories, OnProgressChangedListener progressListener) {
		// The max-data notice is hidden on every refresh, and the empty-group image is shown only
		// when no sections were built.
		max_data_tv.setVisibility(View.GONE);
		refreshList(categories);
		if(listData.isEmpty()) {
			img_group_no_data.setVisibility(View.VISIBLE);
		} else {
			img_group_no_data.setVisibility(View.GONE);
		}
		progressListener.updateProgress(100);
	}

	/**
	 * 刷新界面列表
	 * @param categories
	 */
	private void refreshList(List<Category> categories) {
		// Runs on the UI thread from onPostExecute; the adapter must not see listData change on a
		// background thread.
		listData.clear();
		listData.addAll(categories);
		indexListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one Category per group, headed by the group's tag and count, and rebuilds each record
	 * from the group's joined strings; the group list comes from getMedicalRecordGroups for the
	 * current sort key.
	 */
	private List<Category> getCategoriesAndData(OnProgressChangedListener progressListener) {
		List<MedicalRecordGroup> groupList = getMedicalRecordGroups();
		progressListener.updateProgress(70);
		List<Category> categories = new ArrayList<Category>();
		for (int i = 0; i < groupList.size(); i++) {
			MedicalRecordGroup medicalRecordGroup = groupList.get(i);
			// Each group carries its records as comma-joined strings in parallel fields. Index j
			// in every field belongs to the same record, so every field must split into at least
			// as many pieces as uid: the limit -1 keeps the empty pieces of empty values (a record
			// without age unit or case code), and a value holding a comma shifts every later field.
			String[] Uid = medicalRecordGroup.getUid().split(",", -1);
			String[] updatetime = medicalRecordGroup.getUpdateTime().split(",", -1);
			String[] createTime = medicalRecordGroup.getCreateTime().split(",", -1);
			String[] patientname = medicalRecordGroup.getPatientName().split(",", -1);
			String[] age = medicalRecordGroup.getAge().split(",", -1);
			String[] ageunit = medicalRecordGroup.getAgeunit().split(",", -1);
			String[] gender = medicalRecordGroup.getGender().split(",", -1);
			String[] casecodetype = medicalRecordGroup.getCaseCodeType().split(",", -1);
			String[] casecode = medicalRecordGroup.getCaseCode().split(",", -1);
			String[] othercasecodetype = medicalRecordGroup.getOtherCaseCodeType().split(",", -1);
			String[] othercasecode = medicalRecordGroup.getOtherCaseCode().split(",", -1);
			String[] uploadstatus = medicalRecordGroup.getUploadstatus().split(",", -1);
			String[] encounterTime = medicalRecordGroup.getEncounterTime().split(",", -1);
			// The header gets a trimmed copy of the group so it does not keep the joined record
			// strings.
			Category categoryOne = new Category(getGroupInfo(medicalRecordGroup));
			List<MedicalRecord> data = new ArrayList<MedicalRecord>();
			data.clear();
			for (int j = 0; j < Uid.length; j++) {
				MedicalRecord medicalRecord = new MedicalRecord();
				medicalRecord.setUid(Uid[j]);
				medicalRecord.setUpdateTime(updatetime[j]);
				medicalRecord.setCreateTime(createTime[j]);
				medicalRecord.setPatientName(patientname[j]);
				medicalRecord.setAgeunit(ageunit[j]);
				medicalRecord.setAge(age[j]);
				medicalRecord.setGender(gender[j]);
				medicalRecord.setCaseCode(casecode[j]);
				medicalRecord.setCaseCodeType(casecodetype[j]);
				medicalRecord.setOtherCaseCode(othercasecode[j]);
				medicalRecord.setOtherCaseCodeType(othercasecodetype[j]);
				medicalRecord.setUploadStatus(uploadstatus[j]);
				medicalRecord.setEncounterTime(encounterTime[j]);
				// Every record gets the current sort key as its tag and a type word from
				// getTypeTitle, which the rows presumably use for labels.
				medicalRecord.setPatientnametag(sorting_tv);	
				medicalRecord.setType(getTypeTitle());
				// One DAO lookup per record, made on the background thread.
				medicalRecord.setTransferInfo(getTransferInfo(medicalRecord));
				data.add(medicalRecord);
			}
			progressListener.updateProgress(80);
			// Records sorted by 就诊时间, case code or name keep the order groupUtil gave them; 创建时间
			// and 更新时间 are sorted again inside each group with their comparators.
			if (!sorting_tv.equals("就诊时间")) {
				if (sorting_tv.equals("创建时间")) {
					TimeComparator contrast = new TimeComparator(0);
					Collections.sort(data, contrast); // 利用Collections.sort方法排序
				} else if (sorting_tv.equals("更新时间")) {		
					UTimeComparator contrast = new UTimeComparator(0);
					Collections.sort(data, contrast);//利用Collections.sort方法排序
				}
			}
			for(int k=0; k<data.size(); k++) {
				categoryOne.addItem(data.get(k));
			}
			categories.add(categoryOne);
		}
		progressListener.updateProgress(95);
		return categories;
	}

	/**
	 * Copies only the tag and count needed for the section header.
	 */
	private MedicalRecordGroup getGroupInfo(MedicalRecordGroup medicalRecordGroup) {
		MedicalRecordGroup category = new MedicalRecordGroup();
		category.setPatientnametag(medicalRecordGroup.getPatientnametag());
		category.setCount(medicalRecordGroup.getCount());
		return category;
	}

	/**
	 * Any key other than 就诊时间 and 创建时间 maps to 更新, including case-code and name keys.
	 */
	private String getTypeTitle() {
		String typeTitle = null;
		if (sorting_tv.equals("就诊时间")) {
			typeTitle = "就诊";
		} else if (sorting_tv.equals("创建时间")) {
			typeTitle = "创建";
		} else {
			typeTitle = "更新";
		}
		return typeTitle;
	}

	/**
	 * Picks the data source by sort key. Case-code keys (for example 住院号) and name keys query the
	 * whole group again. A logged-in time sort groups pagedRecords. A time sort without login
	 * reads with the fixed arguments 就诊时间 and 全部病历, ignoring the current group.
	 */
	private List<MedicalRecordGroup> getMedicalRecordGroups() {
		List<MedicalRecordGroup> medicalRecordGroups;
		// Besides returning the id, this call writes groupid as a side effect.
		String gid = getGroupIdFromName();
		String[] level = {"门诊号", "住院号","床位号", "病案号", "其他编号"};
		if(Util.Contains(level,sorting_tv)) {
			//如果是按照病案号等排序
			if(Util.hasNotLogin(context)) {
				medicalRecordGroups = groupUtil.getGroupList(groupUtil.sortListByCaseCode(medicalRecordDao.onUserfindLimitMedicalRecord(gid), sorting_tv));
			} else {
				medicalRecordGroups = groupUtil.getGroupList(groupUtil.sortListByCaseCode(medicalRecordDao.findNOLimitMedicalRecord(Util.getCurrentUserId(context), gid), sorting_tv));
			}
		} else if(isSortingByTime()) {
			//如果是按时间排序
			if(Util.hasNotLogin(context)) {
				medicalRecordGroups = groupUtil.GetTimeSortList(medicalRecordDao.findLimitMedicalRecord_NotLogin("就诊时间", "全部病历"), sorting_tv);
			} else {
				medicalRecordGroups = groupUtil.GetTimeSortList(pagedRecords, sorting_tv);
			}
		} else {
			if(Util.hasNotLogin(context)) {
				medicalRecordGroups = groupUtil.getGroupList(groupUtil.GetNameSortList(medicalRecordDao.onUserfindLimitMedicalRecord(gid), getTagName()));
			} else {
				medicalRecordGroups = groupUtil.getGroupList(groupUtil.GetNameSortList(medicalRecordDao.findNOLimitMedicalRecord(Util.getUserId(context)+"", gid), getTagName()));
			}		
		}
		return medicalRecordGroups;
	}

	/**
	 * Tag passed to GetNameSortList: 姓名无 when sorting by 患者姓名, otherwise 诊断无.
	 */
	private String getTagName() {
		String tagName;
		if (sorting_tv.equals("患者姓名")) {
			tagName = "姓名无";
		} else {
			tagName = "诊断无";
		}
		return tagName;
	}

	/**
	 * Writes groupid as a side effect; for a custom group it returns whatever findGroupUid gives
	 * for the current name.
	 */
	private String getGroupIdFromName() {
		if ("全部病历".equals(groupname)) {
			groupid = "全部病历";
		} else if ("未分组".equals(groupname)) {//当左侧选择的文件夹为“未分组”时
			groupid = ""; 
		} else {
			groupid = medicalRecord_ManageGroupDao.findGroupUid(groupname);
		}
		return groupid;
	}

	/**
	 * Decides which refresh task runs and whether load-more is active.
	 */
	private boolean isSortingByTime() {
		return sorting_tv.equals("创建时间") || sorting_tv.equals("就诊时间") || sorting_tv.equals("更新时间");
	}

	private String getTransferInfo(MedicalRecord medicalRecord) {
		return MedicalRecordDao.getInstance(context).getTransferInfoByUid(medicalRecord.getUid());
	}

	private void showSyToast(String ck) {
	   Toast.makeText(context, ck, Toast.LENGTH_LONG).show();	
	}

	/**
	 * Acts only while the index-guide preference is set: it calls changeShowIndexGuideState once
	 * and hides both guide images.
	 */
	private void hideIndexGuide() {
		if (MySharedPreferences.isShowIndexGuideState(context)) {
			MySharedPreferences.changeShowIndexGuideState(context);
			index_ocr_guide.setVisibility(View.GONE);
			indx_m_guide_b.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When the fragment is shown again, the reminder, guide state and group title are refreshed;
	 * handleGroupChanges also reloads if the current group was deleted.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			handleRemind();
			handleShowIndexGuideState();
			handleGroupChanges();
		}
	}
  
	private View gotoXinshuLingWorld;
	/**
	 * A new click listener is set each time the panel is shown. A tap changes the first-OCR guide
	 * state if it is still 1, hides the panel, and switches the right fragment to 6 only when
	 * online.
	 */
	private void showUserGuidanceView() {
		userGuidanceViewContainer.setVisibility(View.VISIBLE);
		gotoXinshuLingWorld.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(MySharedPreferences.getShowFirstOcrGuideState(context) == 1) {
					MySharedPreferences.changeShowFirstOcrGuideState(context);
				}
				hideUserGuidanceView();
				if (NetworkUtils.isNetworkConnected(context)) {
					((SlidingActivity)getActivity()).updateRightFragment(6);
				} else {
					ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
				}
			}
		});
	}

	private void hideUserGuidanceView() {
		if(userGuidanceViewContainer != null) {
			userGuidanceViewContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches unread message counts in the background and stores their sum for the left menu.
	 */
	private class GetUnReadMessageCount extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			//从服务器下载消息中心消息
			return HttpSetShare.SynchronizationGetUnReadMessageCount(context);
		}

		protected void onPostExecute(String result) {
			// The body is parsed only when it contains "obj". The three counts are summed, e.g. 2
			// + 1 + 0 = 3; the menu updates only when all three are present, and a non-numeric
			// count would throw.
			if (result != null && result.contains("obj")) {
				MessageCotent content = JsonShare.getJsonGetUnReadMessageCount(result);
				if(content.getBuddyCount() != null && content.getShareCount()!= null && content.getOcrCount() != null) {
					int messgesize = (Integer.parseInt(content.getBuddyCount())
									+ Integer.parseInt(content.getShareCount())
									+ Integer.parseInt(content.getOcrCount()));
					Util.setMessgesize(messgesize);
					notifiedLeftView();
				}
			}
		};
	}

	/**
	 * Result of a paged load: the sections to show and whether the last page was full.
	 */
	private static class RefreshResult {
		public List<Category> categories;
		public boolean hasMore;
	}

	/**
	 * Paged refresh for the time sorts, reading 100 records per page.
	 */
	private class RefreshListByTimeTask extends AsyncTask<String, Integer, RefreshResult> {

		private OnProgressChangedListener onProgressChangedListener;

		public RefreshListByTimeTask(OnProgressChangedListener onProgressChangedListener) {
			this.onProgressChangedListener = onProgressChangedListener;
		}

		@Override
		protected void onPreExecute() {
			onProgressChangedListener.startOn(progressBar);
		}

		@Override
		protected RefreshResult doInBackground(String... param) {
			long start = System.currentTimeMillis();
			// Both values are written from the background thread; sorting_tv is re-read from
			// preferences, so the key saved by sort() wins over the field.
			String gid = getGroupIdFromName();
			sorting_tv = MySharedPreferences.getSort(context, "就诊时间");
			String value = param[0];
			onProgressChangedListener.updateProgress(60);
			List<MedicalRecord> getdata;
			// Any code other than load-more restarts paging: offset "0", size "100" and an empty
			// pagedRecords.
			if(!value.equals(RECORD_LIST_LOAD_MORE)) {
				offset = "0";
				size = "100";
				pagedRecords.clear();
			}
			// Without login the whole group is read in one query, with no paging arguments.
			if(Util.hasNotLogin(context)) {
				getdata = medicalRecordDao.onUserfindLimitMedicalRecord(gid);
			} else {
				getdata = medicalRecordDao.findLimitMedicalRecord(Util.getUserId(context)+"", size, offset, sorting_tv, gid);//limit
			}
			// New rows are appended, so after a load-more pagedRecords holds every page and
			// getCategoriesAndData regroups all of them.
			for(MedicalRecord data: getdata) {
				pagedRecords.add(data);
			}
			List<Category> categories = getCategoriesAndData(onProgressChangedListener);
			RefreshResult result = new RefreshResult();
			result.categories = categories;
			// A page of at least 100 rows is taken to mean more exist: 100 rows show the footer,
			// 37 close it.
			result.hasMore = getdata.size() >= 100;
			long timeSpan = System.currentTimeMillis() - start;
			System.out.println("GetMedicalRecordList timeSpan = " + timeSpan);
			return result;
		}

		@Override
		protected void onPostExecute(RefreshResult result) {
			if(result.hasMore) {
				index_list.showFooter();
			} else {
				index_list.closeFooter();
			}
			index_list.stopRefresh();
			index_list.stopLoadMore();
			// Sections are published after the footer and pull animations are updated; refreshView
			// completes the progress at 100.
			refreshView(result.categories, onProgressChangedListener);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
