/*
 * Shows the doctor's follow-up patient list. It first shows patients cached in FollowupDao, then
 * fetches the list from the server in a FollowupPatientListTask. Patients without a medical record
 * UID, except the "secretary" entry, are only counted for a badge; the rest go to the adapter
 * below a header view. When a fetch completes, the next one is posted 10 seconds later, so the
 * list keeps refreshing until onPause, hiding the page, or a new load cancels the task and the
 * pending runnable. Server results are merged into the local database on a separate thread, and a
 * one-shot RetrieveSolutionTask refreshes the stored follow-up solutions when the view is created.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientMessageJsonResult;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.searchpatient.FollowupPatientSearchActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionsJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.indexlist.IndexListHelper;
import com.drarorel.dossier.medicalrecord.activity.main.UserGuidanceView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TagDialog;
import com.google.common.collect.Lists;
import com.welveza.statistics.DataAnalysisManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 随访患者列表页
 */
public class FollowupPatientListFragment extends BaseFragment implements TagDialog.OnSelectCompleteListener {

    /**
     * Also passed as the source name when opening the search, tag and no-record patient
     * activities.
     */
    private String TAG = FollowupPatientListFragment.class.getSimpleName();

    private Context context;
    private Handler handler;
    /**
     * Polling step: posted 10000 ms after each fetch completes and removed by stopLoading.
     */
    private Runnable loadNetDataRunnable;
    /**
     * The one fetch this fragment tracks; cancelRunningTasks and isLoadingNetData only look at it
     * while its status is RUNNING.
     */
    private FollowupPatientListTask followupPatientListTask;
    private ListView patient_list;
    /**
     * Patients read from the database, with no-record patients filtered out; loadData checks
     * whether it is empty to decide if the first fetch shows a progress dialog.
     */
    private List<FollowupPatient> cachePatients;
    private RelativeLayout followup_patient;
    private View nonePatients;
    private TextView patientTotal;
    private FollowupPatientListAdapter followupPatientListAdapter;
    private RelativeLayout add_patient;
    /**
     * Starts as the fragment's own menu visibility does (shown): only a ViewPager reports it, and the
     * old main screen (SlidingActivity) adds this page without one, so onResume cancelled its first load.
     */
    private boolean visible = true;
    private RelativeLayout groupSendMessage;
    private ProgressDialog mDialog;
    private RelativeLayout noRecordPatientView;
    private TextView noRecordPatientNumber;
    /**
     * Recomputed from zero by every initPatientList call and shown as the badge on the no-record
     * row.
     */
    private int noRecordPatientCount;
    /**
     * Filled on a background thread by RetrieveSolutionTask, then written to the database in its
     * onPostExecute.
     */
    private List<FollowupSolution> solutionLists = new ArrayList<FollowupSolution>();

    private ImageView patientSearch;
    private ImageView patientTag;
    private IndexListHelper indexListHelper;
    /**
     * Tag counts and tag map handed to the tag dialog; replaced by onDataLoadCompleted and cleared
     * on every resume and visibility change.
     */
    private HashMap<String, Integer> numOfTag = new HashMap<String, Integer>();
    private HashMap<String, MedicalRecord_Group> allTagMap = new HashMap<String, MedicalRecord_Group>();
    private ArrayList<MedicalRecord_Group> selectedTags = new ArrayList<MedicalRecord_Group>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity; later cast to Activity for dialogs, the guide overlay and the
        // delete task.
        context = getActivity();
        handler = new Handler();
        // Refreshes without a progress dialog, so background polling never blocks the screen.
        loadNetDataRunnable = new Runnable() {
            @Override
            public void run() {
                loadNetData(false);
            }
        };
        indexListHelper = new IndexListHelper();
        followupPatientListAdapter = new FollowupPatientListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.followup_patient_list, null);
        initView(layout);
        // The empty state stays visible until loadData or a fetch supplies patients.
        setDefaultLayout();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        // loadData shows cached patients first, then starts a fetch; the solutions request runs
        // independently of it.
        loadData();
        new RetrieveSolutionTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the page is hidden, any in-flight fetch, pending poll and dialog are dropped so a
        // page in the background does not keep polling.
        if(visible) {
            trackFollowupPatientList();
            doRefresh();
        } else {
            stopLoading();
            closeProgressDialog();
        }
        numOfTag.clear();
        allTagMap.clear();
    }

    private void trackFollowupPatientList() {
        try {
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("page", "随访患者列表页");
            DataAnalysisManager.getInstance().track("page_view", attributes);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fetch and the pending poll; the progress dialog is closed later, in
        // onDestroyView.
        stopLoading();
    }

    @Override
    public void onDestroyView() {
        closeProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        //fragment在viewpager中可见性变化时调用此方法
        visible = menuVisible;
        // doRefresh starts nothing if a fetch is already running, so repeated visibility changes
        // do not restart it.
        if(visible) {
            doRefresh();
            trackFollowupPatientList();
        } else {
            stopLoading();
            closeProgressDialog();
        }
        numOfTag.clear();
        allTagMap.clear();
        super.setMenuVisibility(menuVisible);
    }

    /**
     * 加载网络数据
     */
    private void doRefresh() {
        // For example, a resume while a poll fetch is RUNNING leaves that fetch alone; after it
        // finishes, a resume starts a new one.
        if (!isLoadingNetData()) {
            loadNetData(false);
        }
    }

    /**
     * 停止加载网络数据
     */
    private void stopLoading() {
        // Both are cleared because either a running task or the posted runnable could otherwise
        // update the list again.
        cancelRunningTasks();
        if(handler != null) {
            handler.removeCallbacks(loadNetDataRunnable);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Logged in: the cache is shown first; with no network only a toast appears and no fetch
        // or polling starts. An empty cache gets a progress dialog. When not logged in, the fetch
        // returns demo data without a network call.
        if(UserSystemUtil.hasUserLogin()) {
            loadLocalData();
            if(NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
            } else if(cachePatients.isEmpty()) {
                loadNetData(true);
            } else {
                loadNetData(false);
            }
        } else {
            loadNetData(false);
        }
    }

    /**
     * 后台异步获取网络数据
     *
     * @param isShowProgressDialog 是否显示进度框
     */
    private void loadNetData(boolean isShowProgressDialog) {
        // Cancelling first keeps a still-running fetch from also updating the list and posting a
        // second poll.
        cancelRunningTasks();
        followupPatientListTask = new FollowupPatientListTask(isShowProgressDialog, this);
        // The empty array is ignored by doInBackground.
        followupPatientListTask.executeOnExecutor(Executors
                .newCachedThreadPool(), new PatientMessageJsonResult[0]);
    }

    /**
     * 加载本地缓存数据
     */
    private void loadLocalData() {
        // Database rows go through the same filter as server results, so the no-record count is
        // rebuilt here.
        cachePatients = initPatientList(FollowupDao.getInstance().loadAllPatients());
        setPatientListLayout(cachePatients);
        setNoRecordPatientNumber();
    }

    private List<FollowupPatient> initPatientList(List<FollowupPatient> followupPatients) {
        List<FollowupPatient> returnList = new ArrayList<FollowupPatient>();
        // Reset before counting so the badge reflects only the latest list.
        noRecordPatientCount = 0;
        for (FollowupPatient followupPatient : followupPatients) {
            // Example: UIDs "u1", null, and "" with option name "secretary" return two patients
            // (the first and the third) and count one no-record patient.
            if ((followupPatient.getMedicalRecordUID() == null || "".equals(followupPatient.getMedicalRecordUID()))
                    && !isApricotSecretary(followupPatient)) {
                noRecordPatientCount++;
            } else {
                returnList.add(followupPatient);
            }
        }
        return returnList;
    }

    private void initView(View layout) {
        initTitleBar(layout);
        View listHeaderView = View.inflate(context, R.layout.followup_patient_list_top, null);
        patient_list = (ListView) layout.findViewById(R.id.patient_list);
        followup_patient = (RelativeLayout) layout.findViewById(R.id.followup_patient);
        // The header sits at position 0; the click handlers skip it, and getItemAtPosition
        // accounts for it when returning patients.
        patient_list.addHeaderView(listHeaderView);
        // The header is added before setAdapter, which older Android versions require.
        patient_list.setAdapter(followupPatientListAdapter);


        nonePatients = listHeaderView.findViewById(R.id.followup_none_patients);
        patientTotal = (TextView) listHeaderView.findViewById(R.id.patient_total);
        add_patient = (RelativeLayout) listHeaderView.findViewById(R.id.followup_add_patient);
        groupSendMessage = (RelativeLayout) listHeaderView.findViewById(R.id.group_send_message);
        noRecordPatientView = (RelativeLayout) listHeaderView.findViewById(R.id.followup_no_record_patient_layout);
        noRecordPatientNumber = (TextView) listHeaderView.findViewById(R.id.no_record_patient_number);
    }

    private void initTitleBar(View layout) {
        patientSearch = (ImageView) layout.findViewById(R.id.followup_patient_search);
        patientTag = (ImageView) layout.findViewById(R.id.followup_patient_tag);
    }

    public void showFollowupGuidePage() {
        // The guide appears only while the stored state is 0. It is attached to the activity's
        // main_root, and tapping it hides it and updates the stored state.
        if(MySharedPreferences.getShowFollowUpTagAndSearchGuideState(XSLApplication
                .getInstance()) == 0) {
            final UserGuidanceView userGuidanceView = new UserGuidanceView();
            RelativeLayout guidelayout = (RelativeLayout) userGuidanceView.showUserGuide(
                    (RelativeLayout) ((Activity) context).findViewById(R.id.main_root),
                    R.layout.followup_tag_search_guide_page);
            RelativeLayout followup_tag_sreach_guide_layout = (RelativeLayout) guidelayout.findViewById(
                    R.id.followup_tag_search_guide_layout);
            followup_tag_sreach_guide_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userGuidanceView.hideUserGuide();
                    MySharedPreferences.changeShowFollowUpTagAndSearchGuideState(XSLApplication
                            .getInstance());
                }
            });
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // 长按删除患者
        patient_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the header and the secretary entry cannot be deleted; returning
                // true consumes the long press, so no item click follows.
                if (position == 0 || isApricotSecretary((FollowupPatient) parent.getItemAtPosition(position))) {
                    return true;
                }
                // Without a login, the list holds demo patients, which cannot be deleted.
                if (!UserSystemUtil.hasUserLogin()) {
                    DialogUtil.showMsgTips(context, "示范患者，不能删除");
                    return true;
                }
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                    return true;
                }

                final FollowupPatient patientToDelete = (FollowupPatient) parent.getItemAtPosition(position);
                DialogUtil.showCommonDialog(context, XSLApplication.getInstance().getString(R.string.common_title_of_tips),
                        "确认删除该患者吗？\n患者病历不会一并删除", getString(R.string.common_cancel), "删除患者", new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                // After a successful delete, doRefresh reloads the list unless a
                                // fetch is already running.
                                FollowupDeletePatientTask deletePatienTask = new FollowupDeletePatientTask((Activity) context, patientToDelete.getId());
                                deletePatienTask.execute();
                                deletePatienTask.setRequestFinishListener(new FollowupDeletePatientTask.RequestFinish() {
                                    @Override
                                    public void deletePatientSuccess() {
                                        doRefresh();
                                    }
                                });
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        });
                return true;
            }
        });
        patient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header row are ignored.
                if(position == 0) {
                    return;
                }
                FollowupPatient clickPatient = (FollowupPatient) (parent.getItemAtPosition(position));
                //点击item事件
                FollowupChatActivity.go(context, clickPatient, FollowupPatientListFragment.class.getSimpleName());
            }
        });

        add_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A login is required first, and then checkUserStatus must pass before the
                // add-patient screen opens.
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(getActivity());
                    return;
                }

                if (UserSystemUtil.checkUserStatus(getActivity())) {
                    FollowupAddPatientActivity.go(context);
                }
            }
        });
        groupSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowupGroupNotificationHistoryActivity.go(v.getContext());
            }
        });

        //消费按下事件
        followup_patient.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN on the root keeps touches on empty areas from reaching
                // views behind this fragment.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        noRecordPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowupNoRecordPatientActivity.goNoRecordPatientActivity(context, TAG);
            }
        });

        patientSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowupPatientSearchActivity.go(context, TAG);
            }
        });

        patientTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection starts empty each time. The cached tag data is passed in, and
                // results come back through onSelectCompleted and onDataLoadCompleted.
                selectedTags.clear();
                indexListHelper.showTagDialog(context, selectedTags, FollowupPatientListFragment.this,
                        2, numOfTag, allTagMap);
            }
        });
    }

    @Override
    public void onSelectCompleted(String selectedTagNames,
                                  ArrayList<MedicalRecord_Group> selectedTags1) {
        // Only a non-blank selection opens the tag screen; the selected group list is not used.
        if(StringUtils.isNotBlank(selectedTagNames)) {
            FollowupTagActivity.go(context, selectedTagNames, TAG);
        }
    }

    @Override
    public void onDataLoadCompleted(HashMap<String, Integer> numOfTag1,
                                    HashMap<String, MedicalRecord_Group> allTagMap1) {
        // Kept so the next dialog can reuse the loaded data until a resume or visibility change
        // clears it.
        numOfTag = numOfTag1;
        allTagMap = allTagMap1;
    }

    private boolean isApricotSecretary(FollowupPatient followupPatient) {
        // The secretary entry is recognised only by the option name "secretary"; it stays in the
        // list even without a record UID.
        return "secretary".equals(followupPatient.getOptionName());
    }

    /**
     * 设置患者列表页面布局
     */
    private void setPatientListLayout(List<FollowupPatient> patient_list_data) {
        // An empty list falls back to the empty-state layout, which also clears the adapter.
        if (patient_list_data.isEmpty()) {
            setDefaultLayout();
        } else {
            String messageSumStr = String.format(getResources().getString(R.string.patient_total),
                    patient_list_data.size() - 1);
            patientTotal.setText(messageSumStr);
            patientTotal.setVisibility(View.VISIBLE);
            nonePatients.setVisibility(View.GONE);
            patient_list.setBackgroundColor(getResources().getColor(R.color.white));

            // Only this branch fills the adapter with patients.
            followupPatientListAdapter.refresh(patient_list_data);
        }
    }

    private void setNoRecordPatientNumber() {
        if (noRecordPatientCount < 1) {
            noRecordPatientNumber.setVisibility(View.GONE);
        } else {
            // Example: 0 hides the badge, 5 shows "5", and 150 shows "99+".
            String countStr = noRecordPatientCount > 99 ? "99+" : String.valueOf(noRecordPatientCount);
            noRecordPatientNumber.setVisibility(View.VISIBLE);
            noRecordPatientNumber.setText(countStr);
        }
    }

    /**
     * 设置默认页面
     */
    private void setDefaultLayout() {
        // The empty state uses the index background, an empty adapter, a hidden total and the
        // no-patients hint.
        patient_list.setBackgroundColor(getResources().getColor(R.color.index_bg));
        followupPatientListAdapter.refresh(Lists.<FollowupPatient>newArrayList());
        patientTotal.setVisibility(View.INVISIBLE);
        nonePatients.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog() {
        try {
            String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
            String msg = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);
            // A new dialog is created only when none is showing, so repeated calls do not stack
            // dialogs; after creation it is made cancelable.
            if (mDialog != null) {
                if (!mDialog.isShowing()) {
                    mDialog = ProgressDialog.show(context, title, msg, true, false);
                }
            } else {
                mDialog = ProgressDialog.show(context, title, msg, true, false);
            }
            mDialog.setCancelable(true);
        } catch (Exception e) {
            // Failures, such as a context that can no longer show windows, are logged instead of
            // thrown.
            LogUtil.e(TAG, e.toString());
        }
    }

    private void closeProgressDialog() {
        try {
            // Only a showing dialog is dismissed, so calling this repeatedly is harmless.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * 取消正在执行的网络请求
     */
    private void cancelRunningTasks() {
        // Only a RUNNING task is interrupted and forgotten; a pending or finished task keeps its
        // reference.
        if (followupPatientListTask != null && followupPatientListTask.getStatus() == AsyncTask.Status.RUNNING) {
            followupPatientListTask.cancel(true);
            followupPatientListTask = null;
        }
    }

    /**
     * 判断是否正在加载数据
     */
    private boolean isLoadingNetData() {
        // A finished task stays referenced but reports false, so doRefresh can start a new one.
        return followupPatientListTask != null && followupPatientListTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 获取解决方案
     */
    private class RetrieveSolutionTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; a response that fails isValid leaves the stored solutions
            // untouched.
            String result = HttpServese.getFollowupSolutions();
            if (BaseJsonResult.isValid(result)) {
                FollowupSolutionsJsonResult followupJsonResult = FollowupSolutionsJsonResult.parse(result);
                solutionLists = followupJsonResult.getObj();
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // Clearing before inserting replaces the whole stored set rather than appending to
                // it.
                FollowupDao.getInstance().clearFollowupSolutions();
                FollowupDao.getInstance().insertFollowupSolutions(solutionLists);
            }
        }
    }

    /**
     * 获取患者列表请求
     */
    private static class FollowupPatientListTask extends
            AsyncTask<PatientMessageJsonResult, Void, PatientMessageJsonResult> {
        private boolean isShowProgressDialog;
        /**
         * A weak reference lets the fragment be collected while a request is running; every use
         * checks get() for null.
         */
        private WeakReference<FollowupPatientListFragment> weakReference;

        public FollowupPatientListTask(boolean isShowProgressDialog,
                                       FollowupPatientListFragment followupPatientListFragment) {
            this.isShowProgressDialog = isShowProgressDialog;
            weakReference = new WeakReference<>(followupPatientListFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only on the first load with an empty cache, never on polls.
            if(weakReference.get() != null && isShowProgressDialog) {
                weakReference.get().showProgressDialog();
            }
        }

        @Override
        protected PatientMessageJsonResult doInBackground(PatientMessageJsonResult... params) {
            // Logged-out users get the demo list without a network call.
            if (!UserSystemUtil.hasUserLogin()) {
                return PatientMessageJsonResult.forDemo();
            }
            String result = HttpServese.getPatientList();
            PatientMessageJsonResult jsonResult = null;
            // An unsuccessful response yields null, which onPostExecute treats as empty and
            // answers by reloading local data.
            if (BaseJsonResult.isSuccessful(result)) {
                jsonResult = PatientMessageJsonResult.parse(result);
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(final PatientMessageJsonResult patientMessageJsonResult) {
            // If the fragment is gone or detached, the method returns before posting the next
            // poll, so polling stops.
            if (weakReference.get() == null) {
                return;
            }
            FollowupPatientListFragment patientListFragment = weakReference.get();
            if (!patientListFragment.isAdded()) {
                return;
            }

            // A non-empty result replaces the list on screen; a null or empty result reloads from
            // the database instead.
            if (!resultIsEmpty(patientMessageJsonResult)) {
                List<FollowupPatient> patientList = patientListFragment.initPatientList(patientMessageJsonResult
                        .getObj());
                patientListFragment.setPatientListLayout(patientList);
                patientListFragment.setNoRecordPatientNumber();

                // The unfiltered server list is cached, so no-record patients stay in the database
                // and are filtered again when read.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cachePatients(patientMessageJsonResult.getObj());
                    }
                }).start();
            } else {
                patientListFragment.loadLocalData();
            }
            // The next poll is posted after every completed fetch, whether it succeeded or not.
            patientListFragment.handler.postDelayed(patientListFragment.loadNetDataRunnable, 10000);
            patientListFragment.closeProgressDialog();
        }

        /**
         * Static and synchronized, so overlapping cache threads merge one at a time. Example:
         * database ids [a, b, c] and server list [b, d] give update b, add d, delete a and c.
         */
        private static synchronized void cachePatients(
                List<FollowupPatient> newPatientList) {
            List<String> idList = FollowupDao.getInstance().getAllPatientId();
            List<FollowupPatient> tobeAdded = new ArrayList<FollowupPatient>();
            List<String> tobeDeleted = new ArrayList<String>();
            List<FollowupPatient> tobeUpdated = new ArrayList<FollowupPatient>();
            for (FollowupPatient followupPatient : newPatientList) {
                Boolean flag = true;
                //在待更新id集合中查找更新
                for (int j = idList.size() - 1; j >= 0; j--) {
                    if (idList.get(j).equals(followupPatient.getId())) {
                        tobeUpdated.add(followupPatient);
                        flag = false;
                        idList.remove(j);
                    }
                }
                //如果在待更新id集合中找不到 就是需要新增
                if (flag == true) {
                    tobeAdded.add(followupPatient);
                }
            }
            //剩余的id集合都是需要删除的
            for (String id : idList) {
                tobeDeleted.add(id);
            }
            // New rows are inserted, stale ones deleted, then matched rows inserted or updated.
            FollowupDao.getInstance().insertPatients(tobeAdded);
            FollowupDao.getInstance().removeFollowupPatientsById(tobeDeleted);
            FollowupDao.getInstance().insertOrUpdatePatients(tobeUpdated);
        }

        private boolean resultIsEmpty(PatientMessageJsonResult patientMessageJsonResult) {
            // A null result, a null list and an empty list all count as empty.
            return patientMessageJsonResult == null
                    || patientMessageJsonResult.getObj() == null
                    || patientMessageJsonResult.getObj().isEmpty();
        }


    }
}
