/*
 * Shows the followup patient list. When the view is created it asks the presenter for cached
 * patients, turns the refresh spinner on, and then requests the network list and the followup
 * solutions. The presenter answers through the PatientsView methods below: it fills the list and
 * total, shows or hides the no-record banner, and stops the spinner. The search, add, group-send
 * and banner clicks either start activities directly or go through the presenter, which checks
 * login first. A local broadcast receiver lives from onViewCreated to onDestroyView and reloads
 * the network list on login or logout broadcasts.
 */
package com.welveza.followup.conversationlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.followup.FollowupNoRecordPatientActivity;
import com.drarorel.dossier.followup.FollowupTagActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.searchpatient.FollowupPatientSearchActivity;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.TagDialog;
import com.drarorel.dossier.views.TopBarView;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.conversationlist.events.NoMedPatientsCount;
import com.welveza.followup.conversationlist.model.PatientsDataSource;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientsFragment extends BaseFragment implements PatientsContract.PatientsView, TagDialog.OnSelectCompleteListener {
    /**
     * Passed as the source tag to every activity this fragment starts itself.
     */
    private static final String TAG = "PatientsFragment";

    @BindView(R.id.top_bar)
    TopBarView topBar;
    @BindView(R.id.no_record_patient_number)
    TextView noRecordPatientNumber;
    @BindView(R.id.followup_no_record_patient_layout)
    RelativeLayout followupNoRecordPatientLayout;
    @BindView(R.id.patient_total)
    TextView patientTotal;//patient_total
    @BindView(R.id.patient_list)
    LoadMoreRecyclerView patientList;//patient_list
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    private Unbinder unbinder;
    private Activity activity;
    private PatientsPresenter presenter;
    /**
     * Set true once the view exists and then kept equal to the opposite of the hidden flag; the
     * presenter reads it through getVisibility.
     */
    private boolean visible;
    private PatientsAdapter adapter;
    /**
     * Tag counts handed to TagDialog; they start empty, are replaced by onDataLoadCompleted and
     * are emptied by clearTagData.
     */
    private HashMap<String, Integer> numOfTag = new HashMap<>();
    private HashMap<String, MedicalRecord_Group> allTagMap = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onAttach runs before onCreate, where the presenter is built with
        // this activity.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself on EventBus in its constructor, so it must be released in
        // onDestroy.
        presenter = new PatientsPresenter(new PatientsDataSource(), this, activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patients, null);
        // Fills the @BindView fields; initTitle and the swipeRefresh calls below would meet null
        // fields if they ran before this.
        unbinder = ButterKnife.bind(this, view);
        initTitle();
        swipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
        // Pull-to-refresh only requests the network list; the presenter stops the spinner on
        // success, on error, or at once when offline.
        swipeRefresh.setOnRefreshListener(() -> presenter.loadNetData());
        // Cached patients are shown first, then the spinner is started and the network list is
        // requested, which replaces the cached one when it arrives.
        presenter.loadLocalData();
        showSwipeRefresh();
        presenter.loadNetData();
        presenter.getFollowupSolutions();
        return view;
    }

    @OnClick(com.obleren.R.id.search_bar)
    void goSearch() {
        FollowupPatientSearchActivity.go(activity, TAG);
        MedChartDataAnalyzer.trackPageView("搜索页", "随访患者列表页");
    }

    @OnClick(R.id.followup_add_patient)
    void addPatient() {
        presenter.goSearch();
    }

    @OnClick(R.id.group_send_message)
    void massMessage() {
        presenter.massMessage();
    }

    @OnClick(R.id.followup_no_record_patient_layout)
    void goNoMedPatient() {
        FollowupNoRecordPatientActivity.goNoRecordPatientActivity(activity, TAG);
    }

    private void initTitle() {
        topBar.setLeftIcon(R.drawable.medical_record_tag_button_background);
        topBar.setTitle(getString(R.string.followup_patient));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {//标签
                // Opens the tag picker with no preselected groups and the current tag maps, which
                // may be empty after clearTagData; this fragment receives the pick in
                // onSelectCompleted.
                new TagDialog(activity, Lists.<MedicalRecord_Group>newArrayList(), PatientsFragment.this, 2, numOfTag, allTagMap).show();
                MedChartDataAnalyzer.trackClick("随访患者列表页", "点击标签");
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the page visible before any onHiddenChanged call, and registers for login
        // broadcasts only once a view exists to reload.
        visible = true;
        registerLoginReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Tag data is dropped on every resume, so the tag dialog never reuses maps left from an
        // earlier session.
        clearTagData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment counts as not visible. The page view is tracked only when shown.
        visible = !hidden;
        if (!hidden) {
            trackFollowupPatientList();
        }
        clearTagData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and their click listeners; the receiver is removed here as well
        // because it was registered in onViewCreated.
        unbinder.unbind();
        unRegisterLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from EventBus and cancels all of its subscriptions, including
        // pending loads.
        presenter.onDestroy();
    }

    @Override
    public void showPatientList(List<FollowupPatient> patients) {
        // The adapter is created and attached on the first list only; later calls just refresh it.
        if (adapter == null) {
            adapter = new PatientsAdapter();
            patientList.setAdapter(adapter);
        }
        // The total line appears only for a non-empty list, e.g. 12 patients puts 12 into the
        // patient_total format string.
        if (!patients.isEmpty()) {
            patientTotal.setText(String.format(getResources().getString(R.string.patient_total), patients.size()));
            patientTotal.setVisibility(View.VISIBLE);
        } else {
            patientTotal.setVisibility(View.GONE);
        }

        // Refreshed even when the list is empty, so stale rows are cleared.
        adapter.refresh(patients);
    }

    @Override
    public void showNoMedPatientLayout(NoMedPatientsCount noMedPatientsCount) {
        followupNoRecordPatientLayout.setVisibility(View.VISIBLE);
        // The count is turned into a String because setText(int) would treat the number as a
        // resource id.
        noRecordPatientNumber.setText(noMedPatientsCount.getCount() + "");
    }

    @Override
    public void hideNoMedPatientLayout() {
        followupNoRecordPatientLayout.setVisibility(View.GONE);
    }

    @Override
    public void showGuide() {
        presenter.showGuidance();
    }

    @Override
    public boolean getVisibility() {
        return visible;
    }

    @Override
    public void stopSwipeRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showSwipeRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    private void trackFollowupPatientList() {
        try {
            Map<String, Object> props = new HashMap<>();
            props.put("page", "随访患者列表页");
            // Records a page view with the page name as its only property.
            MedChartDataAnalyzer.trackPageView(props);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectCompleted(String tagId, ArrayList<MedicalRecord_Group> selectedTags) {
        // A blank tag id is ignored; otherwise the patients of that tag are opened.
        if (StringUtils.isNotBlank(tagId)) {
            FollowupTagActivity.go(activity, tagId, TAG);
        }
    }

    @Override
    public void onDataLoadCompleted(HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> allTagMap) {
        // The maps are taken by reference, so clearTagData later empties the same map objects the
        // dialog supplied.
        this.numOfTag = numOfTag;
        this.allTagMap = allTagMap;
    }

    private void clearTagData() {
        numOfTag.clear();
        allTagMap.clear();
    }

    /**
     * Null until onViewCreated registers it.
     */
    private LoginRegisterReceiver loginRegisterReceiver;

    private void registerLoginReceiver() {
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Both the login-done and the logout actions lead to a network reload.
        intentFilter.addAction("xsl.usercenter.login.DONE");
        intentFilter.addAction("com.TeldeRex.logoutRegister");
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginRegisterReceiver, intentFilter);
    }

    private void unRegisterLoginReceiver() {
        // Guards the case where the view was torn down before registration happened.
        if (loginRegisterReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginRegisterReceiver);
        }
    }

    class LoginRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the broadcast to the analytics helper before the list is reloaded from the
            // network.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            presenter.loadNetData();
        }
    }
}
