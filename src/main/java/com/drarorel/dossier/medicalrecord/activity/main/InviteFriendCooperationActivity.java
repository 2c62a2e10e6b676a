/*
 * Lets the user pick friends to invite as collaborators on one medical record, then sends the
 * invitation. Friends load first from the local database. When online, they are refreshed from the
 * server, written back locally and shown again, and any friend whose user ID is in the holder list
 * passed with the intent is dropped. Checked state is kept both in the ListView's checked
 * positions and in each Friends item's flag, and the send button is enabled only while at least
 * one position is checked. If the record is not yet uploaded, sending first uploads templates,
 * tags and the record, and only then shares it with the comma-joined IDs of the checked friends.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectFriendListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.synchronize.UploadSingleRecordTask;
import com.welveza.synchronize.UploadTagsTask;
import com.welveza.synchronize.UploadTemplatesTask;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads two intent extras, "MedicalRecordUID" and "ExistHolderIdList"; the second may be null,
 * which filterFriendList treats as nothing to exclude.
 */
public class InviteFriendCooperationActivity extends BaseActivity
{

    private TopBarView topBarView;

    private ListView friendListView;

    private SelectFriendListAdapter adapter;

    private GetFriendListTask getFriendListTask;

    private Context context;

    /**
     * The adapter shows this list and the item click listener indexes it by position; it is
     * filtered in place, so list view positions and list positions match.
     */
    private ArrayList<Friends> friends;

    private TextView sendInvite;

    private String medicalRecordUid;
    private MedicalRecord medicalRecord;

    /**
     * Replaced in initData by the intent extra, so it can end up null despite this initializer.
     */
    private ArrayList<String> existsHolderIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: initData builds the list and loads the record before initView displays
        // the list, and initListener needs the views that initView finds.
        context = this;
        initData();
        initView();
        initListener();
        // The server refresh runs only when connected; offline the user works from the locally
        // stored friends.
        if (NetworkUtils.isNetworkConnected())
        {
            getFriendListTask = new GetFriendListTask();
            getFriendListTask.execute();
        }
    }

    private void initData()
    {
        medicalRecordUid = getIntent().getStringExtra("MedicalRecordUID");

        friends = FriendsDao.getInstance().findAllFriendsForFriendStatus(UserSystemUtil.getCurrentUserId());
        existsHolderIds = getIntent().getStringArrayListExtra("ExistHolderIdList");
        adapter = new SelectFriendListAdapter(context, friends);
        // Loaded once here; the send listener and ShareMedicalRecordTask later read its uploaded
        // flag.
        medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUid);
    }

    private void initView()
    {
        setContentView(R.layout.invite_friend_cooperation_layout);

        initTitleBar();
        sendInvite = (TextView) findViewById(R.id.invite_friend_cooperation_invite);
        // Starts disabled because no position is checked yet.
        setInviteButtonDisable();
        friendListView = (ListView) findViewById(R.id.invite_friend_cooperation_listView);
        // In multiple-choice mode the ListView toggles a row's checked position itself on click,
        // before the item click listener runs, so getCheckedItemId already sees the new state
        // there.
        friendListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showFriendList(friends);
    }

    /*
     * 过滤已经分享的好友也就是已经协作该病历的好友
     * */
    private ArrayList<Friends> filterFriendList(ArrayList<Friends> allFriends, ArrayList<String> existHolderIdList)
    {
        // A null or empty exclusion list leaves the friends unchanged; otherwise matches are
        // removed through the iterator, which mutates and returns the same list object.
        if (existHolderIdList != null && !existHolderIdList.isEmpty())
        {
            Iterator<Friends> iterator = allFriends.iterator();

            while (iterator.hasNext())
            {
                if (existHolderIdList.contains(iterator.next().getUserID()))
                {
                    iterator.remove();
                }
            }
        }
        return allFriends;
    }

    private void initTitleBar()
    {
        topBarView = (TopBarView) findViewById(R.id.invite_friend_cooperation_top_bar);
        topBarView.setTitle(getString(R.string.invite_friend_collaborate));
        topBarView.setLeftIConInvisible(true, context);
        topBarView.setRightText(getString(R.string.common_select_all));
    }

    private void initListener()
    {
        sendInvite.setOnClickListener(v -> {
            // Without a connection nothing is uploaded or shared; each exit path still reports the
            // click to the analytics helper before returning.
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A record that has not reached the server is uploaded first, and the invitation
            // follows once the upload succeeds.
            if (!medicalRecord.isUploaded()) {
                // Uploads straight away on Wi-Fi or when data-saving mode is off; on mobile data
                // with data saving on, a dialog lets the user postpone, and choosing later sends
                // nothing.
                if (NetworkUtils.isWifi() || AppUseStateShareService.getInstance().isSaveDataModeOff()) {
                    uploadRecordAndInviteFriend();
                } else {
                    DialogUtil.showCommonDialog(InviteFriendCooperationActivity.this, getString(R.string.collaborate_net_warning), getString(R.string.collaboration_not_in_wifi),
                            getString(R.string.collaboration_later), getString(R.string.collaborate_immediately), new CommonDialogCallback() {
                                @Override
                                public void onOKButtonClick() {
                                    MedChartDataAnalyzer.trackClick("邀请协作列表页", "马上发送");
                                    uploadRecordAndInviteFriend();
                                }

                                @Override
                                public void onCancelButtonClick() {
                                    MedChartDataAnalyzer.trackClick("邀请协作列表页", "稍后");
                                }
                            });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The record is already uploaded, so the invitation goes out directly.
            inviteFriend();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        friendListView.setOnItemClickListener((parent, view, position, id) -> {
            // Flips the item's own flag so the adapter can draw the checkbox; the send logic reads
            // the ListView's checked positions instead.
            Friends item = friends.get(position);
            if (item.isChecked())
            {
                item.setChecked(false);
                // Unchecking one friend means not all are selected, so a "Cancel" label on the top
                // bar goes back to "Select all"; checking the last friend by hand does not switch
                // the label the other way.
                if (getString(R.string.common_cancel).equals(topBarView.getRightTextView().getText()))
                {
                    topBarView.setRightText(getString(R.string.common_select_all));
                }
            } else
            {
                item.setChecked(true);
            }
            adapter.notifyDataSetChanged();

            // Re-evaluated after every toggle: checking one friend enables the button, and
            // unchecking that same friend leaves nothing checked and disables it again.
            if (StringUtils.isNotBlank(getCheckedItemId()))
            {
                setInviteButtonEnable();
            } else
            {
                setInviteButtonDisable();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void leftClick()
            {
                finish();
            }

            /*
             * 全选/取消全选好友
             * */
            @Override
            public void rightClick()
            {
                // The current label decides the mode: "Select all" checks every row and switches
                // the label to "Cancel", while any other label unchecks every row and restores
                // "Select all".
                if (getString(R.string.common_select_all).equals(topBarView.getRightTextView().getText()))
                {
                    topBarView.setRightText(getString(R.string.common_cancel));
                    selectAllFriend(true);
                } else
                {
                    topBarView.setRightText(getString(R.string.common_select_all));
                    selectAllFriend(false);
                }
            }
        });
    }
    final void uploadRecordAndInviteFriend(){
        // The loading dialog stays up through the upload and is dismissed either by the share task
        // or by the failure handlers in uploadRecord.
        ProgressDialogWrapper.showLoading(InviteFriendCooperationActivity.this, getString(R.string.record_uploading));
        // The record upload is passed as the callback of the tags task, so it starts after that
        // task, while the templates task runs on its own.
        new UploadTemplatesTask().execute();
        new UploadTagsTask().execute(this::uploadRecord);
    }
    private void uploadRecord() {
        addSubscription(new UploadSingleRecordTask(medicalRecordUid).executeWithAction(success -> {
            if (success) {
                // Posts a record-detail event once the upload has succeeded, before the invitation
                // is sent.
                EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(62));
                inviteFriend();
            } else {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText(getString(R.string.collaborate_failed));
            }
        }, error -> {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(getString(R.string.collaborate_failed));
                },
                progress -> ProgressDialogWrapper.setMessage(getString(R.string.record_uploading) + ' ' + progress.getResult())));
    }
    private void inviteFriend(){
        MedChartDataAnalyzer.trackClick("邀请协作列表页", "发送邀请");
        adapter.notifyDataSetChanged();//选择指定的好友后，直接发送共享该病历
        // Comma-joined user IDs of the checked rows, passed as the second task parameter after the
        // record UID.
        String friendIds = getCheckedItemId();
        ShareMedicalRecordTask shareMedicalRecordTask = new ShareMedicalRecordTask(new WeakReference<>(InviteFriendCooperationActivity.this));
        shareMedicalRecordTask.execute(medicalRecordUid, friendIds);
    }
    /*
     * 模拟ListView的全选或者取消全选特效
     * */
    private void selectAllFriend(boolean flag)
    {
        // Updates both the ListView's checked positions and each item's flag, so the two agree
        // with what the adapter draws.
        for (int i = 0; i < friends.size(); i++)
        {
            friendListView.setItemChecked(i, flag);
            friends.get(i).setChecked(flag);
        }
        adapter.notifyDataSetChanged();
        if (StringUtils.isNotBlank(getCheckedItemId()))
        {
            setInviteButtonEnable();
        } else
        {
            setInviteButtonDisable();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts the friend fetch only when onPause cancelled an earlier one mid-run and a
        // connection is available; a fetch that completed is not repeated.
        if (getFriendListTask != null && getFriendListTask.isCancelled() && NetworkUtils.isNetworkConnected())
        {
            getFriendListTask = new GetFriendListTask();
            getFriendListTask.execute();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopAllTasks();
    }

    private void stopAllTasks()
    {
        // Only a running task is cancelled. The loading dialog is dismissed here because a
        // cancelled AsyncTask does not reach onPostExecute, where it would otherwise close.
        if (getFriendListTask != null && getFriendListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            getFriendListTask.cancel(true);
            ProgressDialogWrapper.dismissLoading();
        }
    }

    private void insertOrUpdateFriend(Friends friends)
    {
        // Stores the upper-cased initials of the true name as the friend's pinyin name before
        // saving.
        friends.setPyName(PinYinUtil.getPinYinHeadChar(friends.getTruename()).toUpperCase());
        // A non-null, non-empty result from findUserID for this friend under the current user
        // means a local row exists, so it is updated; otherwise a new row is inserted with the
        // owner ID and creation time.
        if (FriendsDao.getInstance().findUserID(friends.getUserID(), UserSystemUtil.getCurrentUserId()) != null &&
                !FriendsDao.getInstance().findUserID(friends.getUserID(), UserSystemUtil.getCurrentUserId()).equals(""))
        {
            // Both branches write the same friend status and status values and refresh the update
            // time, so a server friend is stored the same way whether new or existing.
            friends.setFriendStatus("2");
            friends.setStatus("4");
            friends.setUpdateTime(TimeUtil.gettimeYMDkkms());
            FriendsDao.getInstance().updateFriendsToUserID(friends, UserSystemUtil.getCurrentUserId());
        } else
        {
            friends.setMyID(UserSystemUtil.getCurrentUserId());
            friends.setFriendStatus("2");
            friends.setCreateTime(TimeUtil.gettimeYMDkkms());
            friends.setUpdateTime(TimeUtil.gettimeYMDkkms());
            friends.setStatus("4");
            FriendsDao.getInstance().insertFriends(friends);
        }
    }

    private void showFriendList(ArrayList<Friends> friends)
    {
        // No friends at all shows the generic empty placeholder; friends who are all existing
        // holders show the "all invited" placeholder instead.
        if (friends == null || friends.isEmpty())
        {
            friendListView.setAdapter(null);
            setEmptyView();
        } else
        {
            // Filtering works on the field in place; both callers pass that same list, so the
            // parameter sees the filtered result too.
            friends = filterFriendList(this.friends, existsHolderIds);
            if (friends.isEmpty())
            {
                setEmptyViewAllInvited();
            } else
            {
                // The select-all text is shown only when there is something to select.
                topBarView.getRightTextView().setVisibility(View.VISIBLE);
                // A fresh adapter over the filtered list replaces the one built in initData.
                adapter = new SelectFriendListAdapter(context, this.friends);
                friendListView.setAdapter(adapter);
            }
        }
    }

    /*
     *获得选中项的ItemId
     * */
    private String getCheckedItemId()
    {
        // Holds entries for positions that were toggled, including false for unchecked ones, hence
        // the valueAt check below.
        SparseBooleanArray sparseBooleanArray = friendListView.getCheckedItemPositions();
        String itemIdArray = "";
        for (int i = 0; i < sparseBooleanArray.size(); i++)
        {
            if (sparseBooleanArray.valueAt(i))
            {
                int index = sparseBooleanArray.keyAt(i);
                String userId = ((Friends) friendListView.getItemAtPosition(index)).getUserID();
                // Example: positions 0 and 2 checked with user IDs a1 and c3 build "a1,c3,", and
                // the trailing comma is cut below to give "a1,c3".
                itemIdArray += userId + ",";
            }
        }
        if (itemIdArray.length() > 0)
        {
            itemIdArray = itemIdArray.substring(0, itemIdArray.length() - 1);
        }
        return itemIdArray;
    }

    private void setEmptyView()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View empty = inflater.inflate(R.layout.invite_friend_list_empty, null);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inserts the placeholder into the list's parent at the list's own index so it sits where
        // the list is laid out; setEmptyView then shows it only while the list has no items.
        ViewGroup parent = (ViewGroup) friendListView.getParent();
        parent.addView(empty, parent.indexOfChild(friendListView));
        friendListView.setEmptyView(empty);
        // Hides the select-all action since there is nothing to select.
        topBarView.getRightTextView().setVisibility(View.GONE);
    }

    private void setEmptyViewAllInvited()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Same placement as setEmptyView, using the layout for when every friend already holds the
        // record.
        View empty = inflater.inflate(R.layout.invite_friend_list_all_invited, null);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup) friendListView.getParent();
        parent.addView(empty, parent.indexOfChild(friendListView));
        friendListView.setEmptyView(empty);
        topBarView.getRightTextView().setVisibility(View.GONE);
    }

    private void setInviteButtonDisable()
    {
        // The disabled look uses a flat color, while the enabled state below uses a selector
        // drawable.
        sendInvite.setBackgroundColor(getResources().getColor(R.color.button_bg_disable));
        sendInvite.setTextColor(getResources().getColor(R.color.button_text_disable));
        sendInvite.setEnabled(false);
    }

    private void setInviteButtonEnable()
    {
        sendInvite.setBackgroundResource(R.drawable.cooperation_invite_button_bg_selector);
        sendInvite.setTextColor(getResources().getColor(R.color.button_text_normal));
        sendInvite.setEnabled(true);
    }

    private class GetFriendListTask extends AsyncTask<String, Integer, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Dismissed in onPostExecute, or in stopAllTasks if the activity pauses mid-fetch.
            ProgressDialogWrapper.showLoading(InviteFriendCooperationActivity.this, getString(R.string.fetching_friend_list));
        }

        @Override
        protected String doInBackground(String... params)
        {
            return HttpSetShare.SynchronizationGetBuddyList(context);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // An invalid response leaves the locally loaded list on screen.
            if (!BaseJsonResult.isValid(result))
            {
                return;
            }

            try
            {
                ArrayList<Friends> serverFriends = JsonShare.getJsonFriendsList(result);
                // Each server friend is written to the local database before the server list
                // replaces the one on screen.
                for (int i = 0; i < serverFriends.size(); i++)
                {
                    insertOrUpdateFriend(serverFriends.get(i));
                }
                // The shown list is replaced rather than merged, so the screen holds exactly the
                // server's friends minus existing holders.
                friends = serverFriends;
                showFriendList(friends);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private class ShareMedicalRecordTask extends AsyncTask<String, Integer, String>
    {
        private InviteFriendCooperationActivity activity;

        public ShareMedicalRecordTask(WeakReference<InviteFriendCooperationActivity> weakReference)
        {
            // The activity is resolved once here; if the reference is already empty, the success
            // toast and finish are skipped.
            this.activity = weakReference.get();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(activity, getString(R.string.collaborate_sending));
        }

        @Override
        protected String doInBackground(String... params)
        {
            String mrUid = params[0];
            String friendIds = params[1];

            // A record that was not marked uploaded is reloaded from the database, so the later
            // isShare update uses the stored copy rather than the one loaded in initData.
            if (!medicalRecord.isUploaded()) {
                medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(mrUid);
            }
            // Runs on the background thread; the raw server response is checked in onPostExecute.
            return HttpServese.shareMedicalRecord(mrUid, friendIds);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            if (!BaseJsonResult.isSuccessful(result))
            {
                ToastWrapper.showText(getString(R.string.collaborate_failed));

                return;
            }
            // Marks the record as shared locally and notifies listeners so record lists pick up
            // the change.
            MedicalRecordDao.getInstance().updateWithGivenKeyValue(medicalRecord, medicalRecordUid, "isShare", "1");
            MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordUid);

            if (activity != null)
            {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View v = inflater.inflate(R.layout.collaborate_success, null);
                // The toast uses a custom layout, so its text is empty and the inflated view
                // replaces it.
                Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
                toast.setView(v);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // After 2000 ms the toast is cancelled and the activity closes, giving the success
                // message time to show.
                RxUtils.delay(2000L, l->{
                    toast.cancel();
                    InviteFriendCooperationActivity.this.finish();
                });
            }
        }
    }
}
