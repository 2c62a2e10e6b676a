/*
 * Android screen that lists the doctors who already hold a medical record and lets the user invite
 * more collaborators. The record id comes from the launching intent. On every resume a background
 * task turns the record's holder ids into Friends entries, looking in the local store first, then
 * syncing the buddy list once, then fetching single users. The task refills the shared holderList
 * on the UI thread, which shows either the list or an empty-state view. The invite button, and an
 * OK result from the explanation screen, open InviteFriendCooperationActivity with the record id
 * and the known holder ids.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ContactAdapter;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请协作
 *
 */
public class InviteCooperationActivity extends BaseActivity{

    public static final String EXTRA_MEDICAL_RECORD_UID = "MedicalRecordUID";
    public static final String EXTRA_EXIST_HOLDER_ID_LIST = "ExistHolderIdList";
    /**
     * Request code for WhatIsCooperationActivity, started from the empty state; onActivityResult
     * matches it.
     */
    public static final int FLAG_WHAT_IS_COOPERATION = 100;
    /**
     * The most recently started load, kept so onPause can cancel it while it runs.
     */
    private GetRecordHolderListTask getRecordHolderListTask;
    private ContactAdapter adapter;
    /**
     * The adapter keeps this same list, so it is cleared and refilled in place on the UI thread
     * rather than replaced.
     */
    private ArrayList<Friends> holderList = new ArrayList<Friends>();
    /**
     * Ids of every holder from the last load, including the current user; null until a load gets
     * past its JSON parsing.
     */
    private ArrayList<String> holderIdArrayList;
    private String medicalRecordUID;
    private TopBarView topBarView;
    private TextView inviteButton;
    private Context context;
    private ViewStub defaultView, holdersListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init methods, because initTopBar and the click handlers use it.
        context = this;
        initData();
        initView();
        initListener();
    }

    private void initData(){
        medicalRecordUID = getIntent().getStringExtra(EXTRA_MEDICAL_RECORD_UID);
    }

    private void initView(){
        setContentView(R.layout.invite_cooperation_layout);
        initTopBar();
        inviteButton = (TextView) findViewById(R.id.invite_cooperation_invite);
        defaultView = (ViewStub) findViewById(R.id.invite_cooperation_stub_default);
        holdersListLayout = (ViewStub) findViewById(R.id.invite_cooperation_stub_holder_list);
        // Hidden until a load finds holders; showHolderList makes it visible.
        holdersListLayout.setVisibility(View.GONE);
    }

    private void initTopBar(){
        topBarView = (TopBarView) findViewById(R.id.invite_cooperation_top_bar);
        topBarView.setTitle(getString(R.string.hint_collaboration));
        topBarView.setLeftIConInvisible(true, context);
    }

    private void initListener(){
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        inviteButton.setOnClickListener(v -> {
            goInvite();
            // The tracked label depends on the button text, which showHolderList changes to
            // invite_more_peer once holders are shown.
            if ("邀请更多同行".equals(inviteButton.getText().toString())) {
                MedChartDataAnalyzer.trackClick("协作医生列表页", "邀请更多同行");
            } else {
                MedChartDataAnalyzer.trackClick("协作医生列表页", "邀请协作");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void goInvite(){
        Intent intent = new Intent(context, InviteFriendCooperationActivity.class);
        intent.putExtra(EXTRA_MEDICAL_RECORD_UID, medicalRecordUID);
        // Passes null if no load has filled the id list yet.
        intent.putStringArrayListExtra(EXTRA_EXIST_HOLDER_ID_LIST, holderIdArrayList);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the explanation screen started in the empty state leads straight
        // on to inviting.
        if (requestCode == FLAG_WHAT_IS_COOPERATION && resultCode == RESULT_OK) {
            goInvite();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh load on every resume, so the list is refreshed after returning from the invite
        // screen.
        if (NetworkUtils.isNetworkConnected()) {
            getRecordHolderListTask = new GetRecordHolderListTask();
            getRecordHolderListTask.execute();
        } else {
            ToastWrapper.showText(getString(R.string.check_net_toast_failed));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAllTasks();
    }

    private void stopAllTasks() {
        // Only a running task is cancelled; cancel(true) also interrupts the background thread.
        if (getRecordHolderListTask != null && getRecordHolderListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getRecordHolderListTask.cancel(true);
        }
    }

    private void showHolderList(){
        if (View.VISIBLE == defaultView.getVisibility()) {
            defaultView.setVisibility(View.GONE);
        }
        // Making a ViewStub visible inflates its layout the first time, so this must come before
        // the two findViewById calls that follow.
        holdersListLayout.setVisibility(View.VISIBLE);
        TextView holderCountText = (TextView) findViewById(R.id.invite_cooperation_holder_count);
        // Counts only the shown holders; for example, three other doctors give the number 3,
        // because the current user is left out.
        holderCountText.setText(String.format(getString(R.string.cooperation_holder_count), holderList.size()));
        ListView holderList = (ListView) findViewById(R.id.invite_cooperation_holder_listview);
        // The adapter is created once; later loads only call notifyDataSetChanged on the same
        // list.
        if (adapter == null) {
            adapter = new ContactAdapter(context, this.holderList);
            holderList.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        inviteButton.setText(R.string.invite_more_peer);
    }

    private class GetRecordHolderListTask extends AsyncTask<String, Integer, String> {

        private ArrayList<Friends> loadedHolders;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(InviteCooperationActivity.this, getString(R.string.loading));
        }

        @Override
        protected String doInBackground(String... strings) {
            // The successful response carries an "obj" array of integer user ids.
            String json = HttpServese.getRecordHolderList(medicalRecordUID);
            if (BaseJsonResult.isSuccessful(json)) {
                try {
                    JSONArray idArray = new JSONObject(json).getJSONArray("obj");
                    // A new list each time; holderList is refilled on the UI thread, because the
                    // adapter holds it.
                    holderIdArrayList = new ArrayList<String>();
                    loadedHolders = new ArrayList<Friends>();
                    boolean isNeedGetBuddyList = false;
                    for (int i = 0; i < idArray.length(); i++) {
                        // A non-integer element throws here; the catch below ends the loop, and
                        // holders found so far are still shown.
                        int holderId = (Integer)idArray.get(i);
                        Friends friend = FriendsDao.getInstance().findFriends(String.valueOf(holderId));
                        // Sync the whole buddy list at most once per load
                        if (friend == null && !isNeedGetBuddyList) {
                            String bs = HttpSetShare.SynchronizationGetBuddyList(XSLApplicationLike.getInstance());
                            if (bs != null && bs.contains("obj")) {
                                ArrayList<Friends> friends = JsonShare.getJsonFriendsList(bs);
                                Friends.insertFriends(friends);
                                friend = FriendsDao.getInstance().findFriends(String.valueOf(holderId));
                            }
                            isNeedGetBuddyList = true;
                        }

                        // Still unknown after the sync: fetch this one user and store it locally
                        // for later loads.
                        if (friend == null) {
                            String json1 = HttpSetShare.SynchronizationGetBuddyInfo(context, String.valueOf(holderId));
                            friend = JsonShare.analysisBudyInfo(json1);
                            final Friends buddy = friend;
                            ArrayList<Friends> temp = new ArrayList<Friends>() {{
                                add(buddy);
                            }};
                            Friends.insertFriends(temp);
                        }

                        if (friend != null  &&  !UserSystemUtil.getCurrentUserId().equals(friend.getUserID())) {
                            loadedHolders.add(friend);
                        }
                        holderIdArrayList.add(String.valueOf(holderId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Results are passed through fields, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // loadedHolders stays null when the request fails, so the previous list is kept.
            if (loadedHolders != null) {
                holderList.clear();
                holderList.addAll(loadedHolders);
            }
            if (holderList.isEmpty()) {
                defaultView.setVisibility(View.VISIBLE);
                // Works only after the stub above has been inflated; the listener is set again on
                // each empty load.
                findViewById(R.id.what_is_cooperation_text).setOnClickListener(v -> {
                    Intent intent = new Intent(context, WhatIsCooperationActivity.class);
                    startActivityForResult(intent, FLAG_WHAT_IS_COOPERATION);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                holdersListLayout.setVisibility(View.GONE);
            } else {
                showHolderList();
            }
        }
    }
}
