/*
 * Shows the current user's reminder groups for today as a list of categories, each a group header
 * followed by its records. Loads run in GetUserRemindTask: a page-0 load replaces the shared group
 * list with every group, and each later load puts one more page in front and advances the page
 * field. onPostExecute flattens the groups into listData for the adapter and into medicalRecords
 * for click lookup. Item clicks ask RemindActivity to open the chosen record. onDestroy cancels
 * the latest task, and that task's onPostExecute then returns early.
 */
package com.drarorel.dossier.medicalrecord.activity.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.RemindListAdapter;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.Category;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.XListView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class RemindListFragment extends Fragment implements XListView.IXListViewListener, AbsListView.OnScrollListener,
        View.OnLongClickListener {

    private XListView remindListView;
    private RemindListAdapter remindAdapter;
    /**
     * Flat list of rows used for click lookup: for each group, one placeholder with uid "0" and
     * then its records. Two groups of 2 and 1 records give [placeholder, r1, r2, placeholder, r3].
     */
    private ArrayList<MedicalRecord> medicalRecords = new ArrayList<MedicalRecord>();
    /**
     * Categories handed to the adapter. Each load clears and refills this list in place, so the
     * adapter sees the new data after notifyDataSetChanged.
     */
    private ArrayList<Category> listData = new ArrayList<Category>();
    /**
     * Holds only the most recently started task; earlier tasks can no longer be reached to cancel
     * them.
     */
    private GetUserRemindTask getUserRemindTaskTask;
    private ImageView defaultRemindImg;
    /**
     * Counts pages added in front since the last full load. A page-0 load sets it to 0, and a
     * later fetch raises it by one only when that fetch returns groups.
     */
    int page;
    private static final String EMPTY_MEDICAL_RECORD_UID = "0";
    /**
     * Group list built up across loads on the background thread. It is null until the first page-0
     * load finishes, and each task returns a copy of it.
     */
    ArrayList<MedicalRecordGroup> medicalRecordGroups = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remind_list, null);
        remindListView = (XListView) root.findViewById(R.id.remindx_list);
        defaultRemindImg = (ImageView) root.findViewById(R.id.iv_remind_null);
        remindListView.setPullLoadEnable(true);
        remindListView.setXListViewListener(this);
        remindListView.setOnScrollListener(this);
        init();
        remindListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is one ahead of the medicalRecords index, so position 1 reads index 0.
            // A placeholder row with uid "0" opens nothing, but the click is still tracked.
            if (!EMPTY_MEDICAL_RECORD_UID.equals(medicalRecords.get(position - 1).getUid())) {
                ((RemindActivity) getActivity())
                        .goMedilcalRecordDetailActivityForResult(medicalRecords.get(position - 1).getUid(), false);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        // The first load is a full load from page 0.
        refreshRemindList(0);
        return root;
    }

    private void init() {

        // 0 is a transparent cache hint; together with the null divider, rows draw with no
        // separators.
        remindListView.setCacheColorHint(0);
        remindListView.setDivider(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remindAdapter != null) {
            remindAdapter = null;
        }
        // Cancelling here makes the running task's onPostExecute return before it touches views of
        // the destroyed fragment.
        stopRefreshTask();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so the long click is not consumed.
        return false;
    }

    @Override
    public void onRefresh() {
        // Both indicators stop at once, before the load has run. The load that follows is always
        // incremental, because page + 1 is at least 1.
        remindListView.stopRefresh();
        remindListView.stopLoadMore();
        refreshRemindList(page + 1);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Each call starts a new task and overwrites the field, so stopRefreshTask can cancel only the
     * latest one. A page of 0 or below means a full reload. Any other value only selects the
     * incremental branch, and that branch reads the page field instead.
     */
    public void refreshRemindList(final int page) {
        getUserRemindTaskTask = new GetUserRemindTask();
        getUserRemindTaskTask.execute(page);
    }

    public void refreshData() {
        //实现数据刷新效果
        refreshRemindList(0);
        // Scrolls to the top right away, without waiting for the reload to finish.
        remindListView.smoothScrollToPosition(0);
    }

    public void stopRefreshTask() {
        if (getUserRemindTaskTask != null) {
            // cancel(true) may interrupt the background fetch; either way, the check in
            // onPostExecute skips the UI update.
            getUserRemindTaskTask.cancel(true);
        }
    }


    /**
     * Fetches reminder groups off the main thread and rebuilds the list rows on it.
     */
    public class GetUserRemindTask extends AsyncTask<Integer, Void, List<MedicalRecordGroup>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MedicalRecordGroup> doInBackground(Integer... page) {
            // Full load: resets the page counter and replaces the group list with all of today's
            // groups for the current user.
            if (page[0] <= 0) {
                RemindListFragment.this.page = 0;
                medicalRecordGroups = UserRemindsDao.getInstance()
                        .findAlGroup_tag(UserSystemUtil.getCurrentUserId(), DateUtil.getTodayStr());
            } else {
                // Incremental load: fetches at the current page field and puts the result in front
                // of the groups already held. An empty or null result leaves both the list and the
                // counter unchanged.
                ArrayList<MedicalRecordGroup> medicalRecordGroups_temp =
                        UserRemindsDao.getInstance().findAlGroup_tag(UserSystemUtil.getCurrentUserId(),
                                DateUtil.getTodayStr(),
                                RemindListFragment.this.page, 1);
                if (medicalRecordGroups_temp != null && medicalRecordGroups_temp.size() > 0) {
                    medicalRecordGroups.addAll(0, medicalRecordGroups_temp);
                    RemindListFragment.this.page++;
                }
            }
            // Returns a copy, so onPostExecute reads a snapshot that a later task's addAll does
            // not change. Returns null when the field is still null.
            return medicalRecordGroups == null ? null : new ArrayList<MedicalRecordGroup>(medicalRecordGroups);
        }

        @Override
        protected void onPostExecute(List<MedicalRecordGroup> medicalRecordGroups) {
            super.onPostExecute(medicalRecordGroups);
            if (isCancelled()) {
                return;
            }
            // Scratch list reused for each group, cleared before it is filled.
            ArrayList<MedicalRecord> Medicalrecords = new ArrayList<MedicalRecord>();
            listData.clear();
            medicalRecords.clear();
            MedicalRecordGroup mRecordGroup;
            for (int i = 0; i < medicalRecordGroups.size(); i++) {
                // The category gets a new group that holds only the tag and the count, not the
                // joined record fields.
                mRecordGroup = new MedicalRecordGroup();
                mRecordGroup.setPatientnametag(medicalRecordGroups.get(i).getPatientnametag());
                mRecordGroup.setCount(medicalRecordGroups.get(i).getCount());
                // Placeholder row added before each group's records; its uid "0" is what the click
                // handler skips.
                MedicalRecord empty = new MedicalRecord();
                empty.setUid(EMPTY_MEDICAL_RECORD_UID);
                empty.setUpdateTime(TimeUtil.gettimeYMDkkms());
                medicalRecords.add(empty);
                // These four fields are parallel comma-joined lists. Every one needs at least as
                // many parts as uids, or indexing throws. The three value lists keep trailing
                // empties, so "a,b," gives 3 parts.
                String[] uids = medicalRecordGroups.get(i).getUid().split(",");
                String[] updateTime = medicalRecordGroups.get(i).getUpdateTime().split(",", -1);
                String[] diagnoseTag = medicalRecordGroups.get(i).getDiagnosetag().split(",", -1);
                String[] caseCodeType = medicalRecordGroups.get(i).getCaseCodeType().split(",", -1);
                Category mCategory = new Category(mRecordGroup);
                Medicalrecords.clear();
                // Builds one record per uid, taking the value at the same index from each list.
                // The diagnose tag is stored as the record's address.
                for (int j = 0; j < uids.length; j++) {
                    MedicalRecord record = new MedicalRecord();
                    record.setUid(uids[j]);
                    record.setUpdateTime(updateTime[j]);
                    record.setAddress(diagnoseTag[j]);
                    record.setCaseCodeType(caseCodeType[j]);
                    Medicalrecords.add(record);
                }

                // Each record goes both into its category and into the flat medicalRecords list,
                // after that group's placeholder.
                for (int k = 0; k < Medicalrecords.size(); k++) {
                    mCategory.addItem(Medicalrecords.get(k));
                    medicalRecords.add(Medicalrecords.get(k));

                }
                listData.add(mCategory);
            }
            // The footer is closed on every result, empty or not.
            remindListView.closeFooter();
            // On an empty result the placeholder image is shown, and an existing adapter is
            // notified.
            if (null == listData || listData.isEmpty()) {
                defaultRemindImg.setVisibility(View.VISIBLE);
                if (null != remindAdapter) {
                    remindAdapter.notifyDataSetChanged();
                }
            } else {
                defaultRemindImg.setVisibility(View.GONE);
                // The adapter is created once, on the first non-empty result, and stays bound to
                // listData; later loads only notify it.
                if (null == remindAdapter) {
                    remindAdapter = new RemindListAdapter(getContext(), listData);
                    remindListView.setAdapter(remindAdapter);
                }
                remindAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This override and the lifecycle overrides after it call super first and then pass the event
     * to the analytics FragmentTrackHelper.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

}
