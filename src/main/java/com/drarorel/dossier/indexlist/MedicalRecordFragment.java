/*
 * Shows the user's medical records as a paged, category-grouped list filtered by the saved tag
 * selection and sort column, with a title, a record count, a banner and actions for creating,
 * searching, sorting and tagging records. Every reload goes through refreshViews, which starts one
 * LoadMoreDataTask at a time; the task queries categories and up to 50 records off the main
 * thread, then updates the adapter and the list's footer, empty view and pinned category header.
 * EventBus messages from elsewhere in the app trigger delayed refreshes, sync refreshes and sync
 * progress updates. Toasts go through a weakly held handler. The tag counts and tag map are cached
 * between tag dialogs and are cleared after sync or save.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.mrlibrary.MRLibraryActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.SearchRecordActivity;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.asynctask.ActivityBannerImageTask;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.indexlist.model.MedicalRecordCategory;
import com.drarorel.dossier.medicalrecord.activity.main.CaseViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.DoNothingOnProgressChangedListener;
import com.drarorel.dossier.medicalrecord.activity.main.OnProgressChangedListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SortView;
import com.drarorel.dossier.medicalrecord.activity.view.AnimationProgressBar;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FloatGuideView;
import com.drarorel.dossier.views.TagDialog;
import com.drarorel.dossier.views.XListView;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordFragment extends Fragment implements XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnLongClickListener, TagDialog.OnSelectCompleteListener {
    /**
     * Title and tag selection key; replaced by the saved tag names, and this default is restored
     * whenever the saved value is blank.
     */
    public String tagNameString = "全部病历";
    public static final int LOAD_TYPE_REFRESH = 0;
    public static final int LOAD_TYPE_MORE = 1;
    public static final int LOAD_TYPE_SYNC_REFRESH = 2;
    private Context context;
    /**
     * Start row of the next page query: reset to 0 on refresh or sync refresh, then advanced by
     * limitCount after each fetch.
     */
    private int offset = 0;
    /**
     * Page size for each query; a page with exactly this many rows is taken to mean more rows may
     * follow.
     */
    private final int limitCount = 50;
    private MedicalRecordListAdapter medicalRecordListAdapter;
    private ArrayList<MedicalRecord> medicalRecords;
    private ArrayList<MedicalRecordCategory> allCategories;
    /**
     * Adapter positions of the category header rows, refreshed after each non-empty load and read
     * by onScroll to pick the pinned category.
     */
    private ArrayList<Integer> categoryPositions;
    private ArrayList<MedicalRecord_Group> selectedTags;
    private String sortColumnName;
    private IndexListDaoHelper daoHelper;
    private LoadMoreDataTask loadDataTask;
    private ShowToastHandler handler;
    private IndexListHelper helper;
    private String currentUserId;
    private static final int LONG_CLICK_OPERA_DEL = 1;
    private static final int LONG_CLICK_OPERA_SNAP = 2;
    private ActivityBannerImageTask activityBannerImageTask;
    /**
     * Tag counts and tags by key, handed to the tag dialog and replaced by onDataLoadCompleted;
     * cleared after a save or a pull refresh so the next dialog starts without them.
     */
    private HashMap<String, Integer> numOfTag = new HashMap<String, Integer>();
    private HashMap<String, MedicalRecord_Group> allTagMap = new HashMap<String, MedicalRecord_Group>();
    /**
     * Created lazily on first use, because the progress bar it drives only exists once the view is
     * built.
     */
    private DefaultOnProgressChangedListener defaultOnProgressChangedListener;
    private IndexListMainView indexView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is matched by the unregister in onDestroy; without it, onEventMainThread
        // receives no messages.
        EventBus.getDefault().register(this);
        // The lists and helpers have to exist before onActivityCreated builds the adapter on them.
        initBasicData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        indexView = new IndexListMainView(inflater.getContext());
        return indexView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before any other step because every later call here reads context.
        context = getActivity();
        if (getActivity().getIntent().hasExtra("fromAccessControlActivity")) {
            // The guide view has to be added before initListener, which wires it only if
            // getGuideView returns non-null.
            addGuideView(context);
        }
        initDataForViews();
        showAutoUpdate();
        initListener();
        loadBanner();
        // Long presses on list rows then open the menu built in onCreateContextMenu.
        registerForContextMenu(indexView.getIndexList());
    }

    private void showAutoUpdate() {
        if (NetworkUtils.isNetworkConnected()) {
            CountlyAgent.appAutoUpgrade(XSLApplication.getInstance());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the tag selection and sort column on each return, since other screens may have
        // changed the stored values.
        helper.handleRemind(context);
        activityBannerImageTask.startShowBanner();
        daoHelper.updateEditStatus();
        updateSelectedTags();
        sortColumnName = MySharedPreferences.getSort(context, "就诊时间");
        // The save flag is consumed here and reset; the posted type-1 event hides the progress
        // layout and refreshes the list 300 ms later, and the tag caches are cleared so counts are
        // reloaded.
        if (Global.isSave()) {
            Global.setSave(false);
            Util.startUpService();
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));
            numOfTag.clear();
            allTagMap.clear();
        } else {
            // Without a pending save, only redraws the rows that are already loaded.
            medicalRecordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityBannerImageTask.stopShowBanner();
    }

    /**
     * Builds the adapter on the empty lists from initBasicData and triggers the first load.
     */
    private void initDataForViews() {
        //初始状态下，就开始准备立即加载数据
        loadDataTask = new LoadMoreDataTask(LOAD_TYPE_REFRESH, getOnProgressChangedListener(LOAD_TYPE_REFRESH));
        // The sort column passed here is read before the preference value is loaded below; each
        // load passes the current column again through updateItems.
        medicalRecordListAdapter = new MedicalRecordListAdapter(this, getActivity(), allCategories, medicalRecords, getSortColumnName());
        indexView.initListSettings(this, this);
        indexView.setListAdapter(medicalRecordListAdapter);
        indexView.setListFooterVisible(false);
        updateSelectedTags();
        sortColumnName = MySharedPreferences.getSort(context, "就诊时间");
        refreshViews(LOAD_TYPE_REFRESH);
    }

    private void initBasicData() {
        selectedTags = new ArrayList<MedicalRecord_Group>();
        allCategories = new ArrayList<MedicalRecordCategory>();
        medicalRecords = new ArrayList<MedicalRecord>();
        categoryPositions = new ArrayList<Integer>();
        daoHelper = new IndexListDaoHelper();
        currentUserId = Util.getCurrentUserId();
        helper = new IndexListHelper();
        handler = new ShowToastHandler(this);
    }

    /**
     * Shared entry point for every reload: sets the title, applies the default sort, updates the
     * count and starts a load of the given type.
     */
    public void refreshViews(int loadType) {
        indexView.setTitleText(tagNameString);
        if (StringUtils.isBlank(getSortColumnName())) {
            //如果模块中使用的排序字符串为空，则使用默认值
            setSortColumnName("就诊时间");
        }
        updateMedicalRecordCount();
        startLoadDataTask(loadType);
    }

    /**
     * Only one load runs at a time: a request made while the helper reports the current task
     * running is dropped, not queued.
     */
    private void startLoadDataTask(int loadType) {
        if (!helper.isTaskRunning(loadDataTask)) {
            loadDataTask = new LoadMoreDataTask(loadType, getOnProgressChangedListener(loadType));
            loadDataTask.execute();
        }
    }

    private void updateMedicalRecordCount() {
        // Count for the selected tags, shown as text; appending "" turns the number into a String.
        indexView.setMedicalRecordCount(daoHelper.getMedicalRecordCountByTags(selectedTags) + "");
    }

    private void initListener() {
        indexView.setCaptureIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountlyAgent.onEvent(context, "UMcreatMRcamera", getString(R.string.recordcreate_by_photo));
                // Camera creation goes ahead only if the tap is not a fast double click, the
                // record limit is not reached and the camera check raises no warning; the last
                // string tells the helper which entry point was used.
                if (!Util.isFastDoubleClick() && !daoHelper.hasReachedLimitCount(context) && !CameraUtil.willWarnCameraNotAvailable(getActivity())) {
                    helper.startNewCaseActivity(context, selectedTags, tagNameString, "camera");
                }
            }
        });

        indexView.setTagOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    Tracker.getTracker(v.getContext()).trackEvent("clicktag");
                    // The tag selection is reloaded from preferences first so the dialog opens
                    // with the stored selection.
                    updateSelectedTags();
                    helper.showTagDialog(context, selectedTags, MedicalRecordFragment.this, 0, numOfTag,allTagMap);
                }
            }
        });

        indexView.setSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchRecordActivity.class));
            }
        });

        indexView.setListItemOnClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Object item = adapterView.getAdapter().getItem(position);
                // Rows can also be category headers or other objects; only MedicalRecord rows open
                // a record.
                if (item != null && item instanceof MedicalRecord) {
                    MedicalRecord record = (MedicalRecord) item;
                    // A record whose uid is "0" is not opened or tracked.
                    if (!record.getUid().equals("0")) {
                        CaseViewActivity.go(context, record.getUid(), false);
                        trackViewMedicalRecord(record);
                    }
                }
            }
        });

        indexView.setCreateCaseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountlyAgent.onEvent(context, "UMcreateMR", getString(R.string.recordcreate_title));
                if (!Util.isFastDoubleClick() && !daoHelper.hasReachedLimitCount(context)) {
                    helper.startNewCaseActivity(context, selectedTags, tagNameString, "new");
                }
            }
        });

        indexView.setSortingOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    // The chosen sort column is stored and the list reloaded from the first page.
                    SortView.show(context, getSortColumnName(), sorter -> {
                        setSortColumnName(sorter);
                        refreshViews(LOAD_TYPE_REFRESH);
                    });
                }
            }
        });

        indexView.setPromptOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MRLibraryActivity.class);
                intent.putExtra("source_page",MedicalRecordFragment.class.getSimpleName());
                startActivity(intent);
                trackLibraryList();
            }
        });

        FloatGuideView guideView = indexView.getGuideView();
        if (guideView != null){
            // Starting a case from the guide also restores the main tab buttons and removes the
            // guide, the same as dismissing it.
            guideView.setOnClickableViewClickListener(new FloatGuideView.OnClickableViewClickListener() {
                @Override
                public void onClick() {
                    if (!Util.isFastDoubleClick() && !daoHelper.hasReachedLimitCount(context)) {
                        helper.startNewCaseActivity(context, selectedTags, tagNameString, "create_new");
                        setMainTabBottomClickable();
                        indexView.removeGuideView();
                    }
                }
            });

            guideView.setOnDismissListener(new FloatGuideView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setMainTabBottomClickable();
                    indexView.removeGuideView();
                }
            });
        }
    }

    private void trackLibraryList() {
        DataAnalysisManager.getInstance().trackPage("page","library_list","source","medical_record_list");
    }

    /**
     * Assumes the host activity is MainTabActivity; the cast throws for any other host.
     */
    private void setMainTabBottomClickable(){
        MainTabActivity activity = (MainTabActivity) getActivity();
        activity.userGuideView.setVisibility(View.GONE);
        activity.radioUserCenter.setClickable(true);
        activity.radioDiscussionCircle.setClickable(true);
        activity.radioFollowUp.setClickable(true);
        activity.radioMedicalRecord.setClickable(true);
    }

    /**
     * 跟踪用户查看病历事件
     * @param medicalRecord 被查看的病历
     */
    private void trackViewMedicalRecord(MedicalRecord medicalRecord){
        try {
            // A JSONException from building the parameter is printed and the event is not sent.
            JSONObject param = new JSONObject().put("medicalRecordUid", medicalRecord.getUid());
            Tracker.getTracker(XSLApplication.getInstance()).trackEvent("ViewMedicalRecord", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新标签的数据集
     */
    private void updateSelectedTags() {
        tagNameString = MySharedPreferences.getTagnames(context);
        if (StringUtils.isBlank(tagNameString)) {
            //如果标签名称为空，代表应用初始状态，应该使用默认值
            tagNameString = "全部病历";
        }

        indexView.setTitleText(tagNameString);
        //selectedTags 没有相应的修改通道，所以如果有新生成的标签，该对象需要重新生成
        selectedTags = daoHelper.getSelectedTags(tagNameString);
    }

    private void loadBanner() {
        activityBannerImageTask = new ActivityBannerImageTask(getActivity(), indexView.getBannerView());
        activityBannerImageTask.execute();
    }

    /**
     * Redraws the rows already loaded without querying the database.
     */
    public void refreshListWithoutFetchData() {
        medicalRecordListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids are the LONG_CLICK_OPERA constants that onContextItemSelected switches on; the
        // last argument sets menu order.
        menu.add(0, LONG_CLICK_OPERA_DEL, 1, context.getResources().getString(R.string.record_oper_del));
        menu.add(0, LONG_CLICK_OPERA_SNAP, 2, context.getResources().getString(R.string.record_oper_snap));
    }

    /**
     * Used for the type-4 event; a full reload only happens when the logged-in user id differs
     * from the one captured in initBasicData.
     */
    private void onIndexListShow() {
        helper.handleRemind(context);
        updateSelectedTags();
        if (!Util.getCurrentUserId().equalsIgnoreCase(currentUserId)) {
            refreshViews(LOAD_TYPE_REFRESH);
        }
    }

    @Override
    public void onSelectCompleted(String tagNames, ArrayList<MedicalRecord_Group> selectTags) {
        trackTags(tagNames);
        this.tagNameString = tagNames;
        this.selectedTags = selectTags;
        MySharedPreferences.setTagnames(context, tagNames);
        refreshViews(LOAD_TYPE_REFRESH);
    }

    @Override
    public void onDataLoadCompleted(HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> allTagMap) {
        this.numOfTag = numOfTag;
        this.allTagMap = allTagMap;
    }

    private void trackTags(String tagNames) {
        try {
            // A comma-separated name string becomes a JSON array, e.g. "A,B" gives ["A","B"]; any
            // exception skips tracking.
            String[] tags = tagNames.split(",");
            JSONObject param = new JSONObject();
            param.put("tags", new JSONArray(Arrays.asList(tags)));
            Tracker.getTracker(context).trackEvent("clicktag", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        CountlyAgent.onEvent(context, "UMswipesyn", getString(R.string.common_drag_sychronize));
        if (!UserSystemUtil.hasUserLogin()) {
            DialogUtil.showPicLoginDialog(context, LoginAccessDialog.DROP_DOWN);
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));
            indexView.getIndexList().stopRefresh();
            return;
        }
        if (!UserStatusUtil.checkUserStatus(getActivity())) {
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));
            indexView.getIndexList().stopRefresh();
            return;
        }
        if (NetworkUtils.isNetworkConnected()) {
            // A manual sync starts only if none is already running; the pull gesture is stopped
            // right away and does not wait for the sync.
            if (!Global.isSynchronizing()) {
                Util.synchronizeManually();
            }
        } else {
            indexView.getIndexList().setRefreshHint(context.getResources().getString(R.string.network_notfound));
            ToastWrapper.showText(context.getResources().getString(R.string.network_notfound));
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));
        }
        indexView.getIndexList().stopRefresh();
        // Cached tag data is dropped so the next tag dialog gets fresh counts.
        numOfTag.clear();
        allTagMap.clear();
    }

    @Override
    public void onLoadMore() {
        startLoadDataTask(LOAD_TYPE_MORE);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the context menu can still open.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                // The item view lock is set while the list moves and released once it stops.
                MedicalRecordItemView.setLocked(true);
                break;
            case SCROLL_STATE_IDLE:
                MedicalRecordItemView.setLocked(false);
                //停止滑动时再去判断是否滑动到底部了，如果滑动到底部了，就加载数据
                if (view.getLastVisiblePosition() == view.getCount() - 1 && view.getLastVisiblePosition() >= limitCount) {
                    indexView.getIndexList().setFooterStatus(2);
                    onLoadMore();
                }
                loadDiagnoseWhenScrollStop(view);
                break;
            default:
                break;
        }
    }

    /**
     * For each visible record row whose diagnosis view has a tag, uses the cached diagnosis text
     * or starts a background lookup.
     */
    private void loadDiagnoseWhenScrollStop(AbsListView view) {
        for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
            // Child indexes are relative to the first visible row, so list position i maps to
            // child i minus the first visible position.
            View itemview = view.getChildAt(i - view.getFirstVisiblePosition());
            if (itemview != null && itemview instanceof MedicalRecordItemView) {
                MedicalRecordItemView medicalRecordView = (MedicalRecordItemView) itemview;
                TextView diagnoseView = medicalRecordView.getDiagnoses();
                Object tagObj = diagnoseView.getTag();
                if (tagObj != null) {
                    String DagnoseMap = Util.getDagnoseList(diagnoseView.getTag().toString());
                    if (DagnoseMap == null || ",诊断无".equals(DagnoseMap)) {
                        // The shared list works as a counter of running lookups; a new lookup
                        // starts only while it holds fewer than 9 entries, otherwise the row is
                        // skipped until the next stop.
                        if(Global.AsyncTaskSize.size()<9){
                            Global.AsyncTaskSize.add("1");
                            ListStringTask listStringTask = new ListStringTask(XSLApplication.getInstance());
                            listStringTask.execute(diagnoseView);
                        }
                    } else {
                        // Drops the leading character of the cached string, e.g. ",X" is shown as
                        // "X".
                        diagnoseView.setText(DagnoseMap.substring(1, DagnoseMap.length()));
                    }
                }
            }
        }
    }

    /**
     * Shows the pinned category once the first visible row is past position 1 and picks the last
     * category whose header position plus 2 is at or before that row; e.g. with positions [0, 10,
     * 25], row 15 selects index 1 and row 30 selects index 2.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 1) { //当滚动了至少超过两项时，显示传递出来的病历列表中的类别浮薄层
            indexView.setPinnedCategoryVisible(true);
            for (int index = 0; index < categoryPositions.size(); index++) {
                // The last category has no upper bound, so it matches any row at or past its own
                // threshold.
                if (index == categoryPositions.size() - 1 &&
                        firstVisibleItem >= (categoryPositions.get(index) + 2)) {
                    updatePinnedCategory(index);
                    return;
                } else {
                    if (firstVisibleItem >= (categoryPositions.get(index) + 2) &&
                            firstVisibleItem < (categoryPositions.get(index + 1) + 2)) {
                        updatePinnedCategory(index);
                        return;
                    }
                }
            }
        } else {
            indexView.setPinnedCategoryVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The global destroy flag stops ShowToastHandler from showing toasts or stopping services
        // after this point.
        Global.setIsOnDestroy(true);
        // Cancels an unfinished load so it does not update views after destroy.
        helper.cancelTask(loadDataTask);
        Util.clearStringCache();
        Util.clearDagnoseCache();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listIndex = info.position;
        // Context menu positions count the list's header views, but the adapter does not; e.g.
        // with 2 headers, position 5 is adapter item 3.
        Object listItem = medicalRecordListAdapter.getItem(listIndex - indexView.getIndexList().getHeaderViewsCount());
        if (!(listItem instanceof MedicalRecord)) {
            return super.onContextItemSelected(item);
        }
        MedicalRecord medicalRecord = (MedicalRecord) listItem;
        String uid = medicalRecord.getUid();
        int itemID = item.getItemId();
        switch (itemID) {
            case LONG_CLICK_OPERA_DEL:
                helper.showConfirmDialog(uid, this);
                break;
            case LONG_CLICK_OPERA_SNAP:
                // If the camera check warns, the case falls through to default and returns the
                // superclass result, so nothing is handled.
                if (!CameraUtil.willWarnCameraNotAvailable(getActivity())) {
                    helper.startContinuousCaptureActivity(this, uid, daoHelper.chartTimeLineIsEmpty(uid));
                    break;
                }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Loads one page of records and, on refresh or when none are held, all categories; the
     * fragment fields it replaces are read by the adapter and scroll handlers afterwards.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        private int loadType;
        private OnProgressChangedListener progressChangedListener;

        public LoadMoreDataTask(int loadType, OnProgressChangedListener progressChangedListener) {
            super();
            this.loadType = loadType;
            this.progressChangedListener = progressChangedListener;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar moves through 40, 60, 85, 95 and 100 as the load proceeds.
            progressChangedListener.startWithInitialProgress(40);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (loadType == LOAD_TYPE_REFRESH || loadType == LOAD_TYPE_SYNC_REFRESH) {
                offset = 0;
            }
            progressChangedListener.updateProgress(60);
            // 必须重新查询全部分组
            if (loadType == LOAD_TYPE_REFRESH || loadType == LOAD_TYPE_SYNC_REFRESH || allCategories == null || allCategories.isEmpty()) {
                allCategories = daoHelper.getAllCategories(sortColumnName, selectedTags);
            }
            // Fetches limitCount rows from offset; the last flag tells the query whether this is a
            // load-more, e.g. a refresh reads rows 0 to 49 and leaves offset at 50, and the next
            // load-more reads from 50.
            medicalRecords = daoHelper.getLimitedCountMedicalRecord(offset, limitCount, sortColumnName, selectedTags, loadType == LOAD_TYPE_MORE);
            offset += limitCount;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressChangedListener.updateProgress(85);
            // The same load-more flag is passed to the adapter along with the current sort column.
            medicalRecordListAdapter.updateItems(allCategories, medicalRecords, getSortColumnName(), loadType == LOAD_TYPE_MORE);
            medicalRecordListAdapter.notifyDataSetChanged();
            progressChangedListener.updateProgress(95);
            indexView.setListStopStatus();
            if (LOAD_TYPE_REFRESH == loadType || LOAD_TYPE_SYNC_REFRESH == loadType) {
                // Paging is turned on only when a refresh returns a full page of 50 rows.
                if (medicalRecords.size() == limitCount) {
                    indexView.getIndexList().setPullLoadEnable(true);
                }
            }

            // The library prompt appears while the total number of records across all tags is 4 or
            // fewer, unless the user has closed it before.
            if (daoHelper.getMedicalRecordCountByTags(new ArrayList<MedicalRecord_Group>()) <= 4 && !MySharedPreferences.hasCloseMRLibraryPrompt()){
                indexView.showPromptView();
            }else {
                indexView.hidePromptView();
            }

            // 如果每次查出来的数据量小于每次查询的数量，则说明已经没有更多数据了，应该关闭自动加载更多功能
            indexView.setListFooterVisible(medicalRecords.size() == limitCount);
            // 与其判断是否有下拉刷新等情况，莫不如直接获取其行数是否确实为0
            if (medicalRecordListAdapter.getCount() == 0) {
                indexView.showEmptyView(tagNameString);
            } else {
                indexView.hideEmptyView();
                // Saved only for a non-empty list, so onScroll keeps the last positions while the
                // empty view shows.
                categoryPositions = medicalRecordListAdapter.getCategoryPositions();
                if (loadType == LOAD_TYPE_REFRESH || loadType == LOAD_TYPE_SYNC_REFRESH) {
                    // After a refresh the list jumps back to the top and the refresh time label is
                    // stamped with the current time.
                    indexView.getIndexList().setSelection(0);
                    indexView.updateRefreshTime(context.getResources().getString(R.string.lvtips_update_date) + new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date()));
                }
            }
            progressChangedListener.updateProgress(100);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Runs on the main thread via EventBus: types 0 and 1 reload after 300 ms, 1 also hiding the
     * progress layout; 2 reloads without the progress animation; 6 shows a toast; 7 and 8 update
     * sync progress; 4 and 5 reread tag data; other types are ignored.
     */
    public void onEventMainThread(EventMessage.IndexActivityEventMessage message) {
        switch (message.getType()) {
            case 0: {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSelectedTags();
                        refreshViews(LOAD_TYPE_REFRESH);
                    }
                }, 300);
                break;
            }
            case 1: {
                indexView.hideProgressLayout();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSelectedTags();
                        refreshViews(LOAD_TYPE_REFRESH);
                    }
                }, 300);
                break;
            }
            case 2:
                updateSelectedTags();
                // The sync refresh type gets the no-op progress listener, so the progress bar
                // stays still.
                refreshViews(LOAD_TYPE_SYNC_REFRESH);
                break;
            case 6:
                String toastString = String.valueOf(message.getValue());
                showToast(toastString);
                break;
            case 7:
                // When no user is logged in, the sync progress layout is hidden rather than
                // updated.
                if (!UserSystemUtil.hasUserLogin()) {
                    indexView.hideProgressLayout();
                    break;
                }
                indexView.setSyncDoneNumber();
                break;
            case 8:
                if (!UserSystemUtil.hasUserLogin()) {
                    indexView.hideProgressLayout();
                    break;
                }
                // The value of a type-8 message is cast to Integer, so any other value type throws
                // here.
                Integer totalNumber = (Integer) message.getValue();
                indexView.setSyncTotalNumber(totalNumber);
                break;
            case 4:
                onIndexListShow();
                break;
            case 5: {
                updateSelectedTags();
                break;
            }
        }
    }

    private void updatePinnedCategory(int index) {
        try {
            // The cast and lookup run inside try, so a failure is printed and the pinned header
            // keeps its old value.
            MedicalRecordCategory currentCategory = (MedicalRecordCategory) medicalRecordListAdapter.getItem(categoryPositions.get(index));
            if (currentCategory != null) {
                indexView.updatePinnedCategoryValue(IndexListUtil.getDefaultValue(currentCategory, sortColumnName));
                // The item count label is the count followed by "个", e.g. "12个".
                indexView.updatePinnedCategoryItemCount(String.format("%d个", currentCategory.getCount()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toasts go through the handler, so callers do not show them directly.
     */
    public void showToast(String value) {
        Message msg = new Message();
        msg.obj = value;
        handler.sendMessage(msg);
    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    /**
     * Holds the fragment weakly so a queued message does not keep it in memory; a message whose
     * fragment is gone does nothing.
     */
    private static class ShowToastHandler extends Handler {
        WeakReference<MedicalRecordFragment> mActivity;

        ShowToastHandler(MedicalRecordFragment activity) {
            mActivity = new WeakReference<MedicalRecordFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                MedicalRecordFragment medicalRecordFragment = mActivity.get();
                String msgStr = msg.obj.toString();
                if (!Global.isIsOnDestroy()) {
                    // The sync interrupt text also stops the upload and download services and
                    // hides the sync progress layout before the toast.
                    if (msgStr.equals(XSLApplication.getInstance().getString(R.string.common_sychronize_interrupt))) {
                        Util.stopUpService();
                        Util.stopDownService(medicalRecordFragment.getActivity());
                        medicalRecordFragment.indexView.hideProgressLayout();
                        ToastWrapper.showText(msgStr);
                    } else if (msgStr.equals("同步完成")) {
                        ToastWrapper.showText(msgStr);
                        medicalRecordFragment.refreshListWithoutFetchData();
                    } else {
                        ToastWrapper.showText(msgStr);
                    }
                }
            }
        }
    }

    /**
     * Sync refreshes get the shared no-op listener; every other load type shares one default
     * listener bound to the progress bar.
     */
    private OnProgressChangedListener getOnProgressChangedListener(int loadType) {
        OnProgressChangedListener listener = null;
        if (LOAD_TYPE_SYNC_REFRESH == loadType) {
            listener = DoNothingOnProgressChangedListener.instance();
        } else {
            if (defaultOnProgressChangedListener == null) {
                defaultOnProgressChangedListener = new DefaultOnProgressChangedListener(indexView.getAnimationProgressBar());
            }
            listener = defaultOnProgressChangedListener;
        }
        return listener;
    }

    public void addGuideView(Context context) {

        indexView.addGuideView(context);
    }

    private class DefaultOnProgressChangedListener implements OnProgressChangedListener {
        private AnimationProgressBar animationProgressBar;

        private DefaultOnProgressChangedListener(AnimationProgressBar animationProgressBar) {
            this.animationProgressBar = animationProgressBar;
        }

        @Override
        public void startWithInitialProgress(int pivotProgress) {
            // The first step animates smoothly to the start value, and later steps call
            // animateToPivot.
            animationProgressBar.animateToProgressSmoothly(pivotProgress);
        }

        @Override
        public void updateProgress(int progress) {
            animationProgressBar.animateToPivot(progress);
        }
    }
}
