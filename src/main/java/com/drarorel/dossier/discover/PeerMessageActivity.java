/*
 * Shows the current user's unread peer notifications and marks them read. showPeerMessageList
 * fetches the list with GetUnReadBuddyMessageList when online; offline it only posts "0", which
 * shows whatever arrayListFriends holds, and that is empty on first open. Each fetched item gets a
 * BuddyMessage row, and its user is inserted into FriendsDao first when not yet stored locally.
 * Tapping certain rows sets frendstart so that onResume refetches, and status "1" rows send a
 * setReadBuddyMessage request, deduplicated through readingMessageUIDs. ReadBuddyMessageList is
 * the adapter's callback and refetches through GetUnReadBuddyMessageList1, which shows no dialog.
 */
package com.drarorel.dossier.discover;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.MessegeFrendsAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.BuddyMessageDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.BuddyMessage;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.UserMessage;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Title: PeerMessageActivity.java
 * <p/>
 * Description:该类用于显示同行消息的列表。
 */
public class PeerMessageActivity extends BaseActivity implements com.drarorel.dossier.adapter.MessegeFrendsAdapter.BuddyMessageReader {
    private static final String TAG = "PeerMessageActivity";

    private Context context;

    /* 返回按钮 */
    private View back;

    /* 消息列表视图 */
    private ListView messageList;

    /**
     * Captured once in onCreate and used as the owner of every stored BuddyMessage row.
     */
    private String userId;

    /**
     * Read at the same position as arrayListFriends on item click, so both must come from the same
     * response; both are replaced in the same onPostExecute.
     */
    private ArrayList<String> groupNames = Lists.newArrayList();

    private ArrayList<Friends> arrayListFriends = Lists.newArrayList();

    /* 已发送或已成功的已读请求的消息UID */
    private final Set<String> readingMessageUIDs = new HashSet<String>();

    /**
     * Set to 1 when a status "4" or "1" row is tapped and reset to 0 after each list fetch
     * completes; doRefresh reads it.
     */
    private int frendstart;

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void go(Context context)
    {
        Intent intent = new Intent(context, PeerMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peer_messages_list);

        context = this;
        userId = UserSystemUtil.getCurrentUserId();

        // initView must run before init and initListener, which use the views it finds, and
        // showPeerMessageList runs last so the adapter and listeners are ready.
        initView();
        init();
        initListener();
        showPeerMessageList();
    }

    private void initTitleBar()
    {
        back = findViewById(R.id.back_title_back);

        TextView mTitle = (TextView)findViewById(R.id.back_title_title);
        mTitle.setText("通知");
    }

    private void initView()
    {
        initTitleBar();
        messageList = (ListView)findViewById(R.id.message_list);
    }

    /**
     * Runs on each onResume as well as in onCreate.
     */
    public void init()
    {
        // 初始化界面布局
        messageList.setCacheColorHint(0);

    }

    private void initListener()
    {
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only rows whose group name is empty act on a click; every row is still reported
                // to analytics below.
                if (groupNames.get(position).equals(""))
                {

                    // Status "4" rows need no server call but still flag a refresh on return.
                    // Status "1" rows are marked read only when online, once per message, and
                    // the global unread count drops by one when the server confirms.
                    if (arrayListFriends.get(position).getStatus().equals("4"))
                    {
                        frendstart = 1;
                    }
                    else if (arrayListFriends.get(position).getStatus().equals("1")
                            && NetworkUtils.isNetworkConnected()
                            && readingMessageUIDs.add(arrayListFriends.get(position)
                                    .getBuddyMessageUID()))
                    {
                        frendstart = 1;
                        new setReadBuddyMessage().execute(arrayListFriends.get(position)
                                .getBuddyMessageUID());
                    }

                }

                // 不可视化的埋点
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        RelativeLayout mother = (RelativeLayout)findViewById(R.id.index);
        // Consumes ACTION_DOWN on the root layout so a press outside the list stops here.
        mother.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    return true;
                }

                return false;
            }
        });

    }

    // 显示同行通知
    private void showPeerMessageList()
    {
        messageList.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected())
        {
            new GetUnReadBuddyMessageList().execute();
        }
        else
        {
            // Offline, no fetch is made and the handler redraws whatever list is already held.
            Message msg = new Message();
            msg.obj = "0";
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds a new adapter from the current lists, with this activity passed as the read callback.
     * Any exception is logged, and the finally block closes the progress dialog even when the
     * build fails.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {

            try
            {
                if (msg.obj.equals("0"))
                {
                    closeProgressDialog();
                    MessegeFrendsAdapter adapterfriends = new MessegeFrendsAdapter(
                            PeerMessageActivity.this, context, arrayListFriends, groupNames);
                    messageList.setAdapter(adapterfriends);
                    adapterfriends.notifyDataSetChanged();
                }

            }
            catch (Exception e)
            {
                LogUtil.e(TAG, e.toString());
            }
            finally
            {
                closeProgressDialog();
            }
        }

    };

    private void showProgressDialog()
    {
        String title = context.getResources().getString(
                R.string.tipinfo_progress_segment_loading_title);
        String msg = context.getResources().getString(
                R.string.tipinfo_progress_segment_loading_msg);
        ProgressDialogWrapper.showDialog(context, title, msg);
    }

    private void closeProgressDialog()
    {
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // init runs again before the conditional refresh.
        init();
        // 信息更新，列表更新
        doRefresh();
    }

    private void doRefresh()
    {

        // Example: tapping a status "1" row while online sets frendstart to 1, so returning to
        // this screen refetches once; the fetch resets it to 0, so the next resume does not.
        if (NetworkUtils.isNetworkConnected() && frendstart == 1)
        {
            new GetUnReadBuddyMessageList().execute();
        }
    }

    /**
     * (读通知信息列表)
     */
    public void ReadBuddyMessageList()
    {
        Global.setMessageSize(Global.getMessageSize() - 1);
        new GetUnReadBuddyMessageList1().execute();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        closeProgressDialog();
    }

    /**
     * 获取通知信息列表
     */
    public class GetUnReadBuddyMessageList extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();

        }

        @Override
        protected String doInBackground(String... arg0)
        {
            return HttpSetShare.SynchronizationGetUnReadBuddyMessageList(context);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null result leaves the old list in place. A non-null result without "obj" clears
            // the list, so the handler shows it empty.
            if (result != null)
            {
                arrayListFriends.clear();
                if (result.contains("obj"))
                {
                    UserMessage userMessage;
                    userMessage = JsonShare.getJsonFriendsMessageList(result);
                    groupNames = userMessage.getGroupNames();
                    for (Friends mfriends : userMessage.getFriends())
                    {

                        // findUserID returns a non-empty value when the item's user is already
                        // stored for the current user, and then only the message row is written.
                        // Otherwise the item is stamped with MyID and create and update times and
                        // inserted as a friend first.
                        if (FriendsDao.getInstance().findUserID(mfriends.getUserID(),
                                UserSystemUtil.getCurrentUserId()) != null
                                && !FriendsDao.getInstance().findUserID(mfriends.getUserID(),
                                        UserSystemUtil.getCurrentUserId()).equals(""))
                        {
                            BuddyMessage mbuddyMessage = new BuddyMessage();
                            mbuddyMessage.setBuddyMessageUID(mfriends.getBuddyMessageUID());
                            mbuddyMessage.setActiveUserID(mfriends.getUserID());
                            mbuddyMessage.setMessage(mfriends.getMessage());
                            BuddyMessageDao.getInstance().insertBuddyMessage(mbuddyMessage, userId);
                        }
                        else
                        {
                            mfriends.setMyID(UserSystemUtil.getCurrentUserId());
                            mfriends.setCreateTime(TimeUtil.gettimeYMDkkms());
                            mfriends.setUpdateTime(TimeUtil.gettimeYMDkkms());
                            FriendsDao.getInstance().insertFriends(mfriends);
                            BuddyMessage mbuddyMessage = new BuddyMessage();
                            mbuddyMessage.setBuddyMessageUID(mfriends.getBuddyMessageUID());
                            mbuddyMessage.setActiveUserID(mfriends.getUserID());
                            mbuddyMessage.setMessage(mfriends.getMessage());
                            BuddyMessageDao.getInstance().insertBuddyMessage(mbuddyMessage, userId);

                        }

                    }
                    // Replaced after every item is stored; groupNames came from the same response,
                    // so positions line up.
                    arrayListFriends = userMessage.getFriends();

                }
            }
            Message msg = new Message();
            msg.obj = "0";
            handler.sendMessage(msg);
            // Reset after posting, so a later resume refetches only if a new tap sets it again.
            frendstart = 0;
        }
    }

    /**
     * 设置我的通知已读
     */
    public class setReadBuddyMessage extends AsyncTask<String, Void, String>
    {
        /**
         * Kept so that onPostExecute can remove this UID from readingMessageUIDs on failure.
         * AsyncTask makes fields written in doInBackground visible in onPostExecute.
         */
        private String buddyMessageUID;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String resultString = "";
            // execute is always called with exactly one UID, so index 0 is present.
            String buddyMessageUIDString = arg0[0];
            buddyMessageUID = buddyMessageUIDString;
            resultString = HttpSetShare.SynchronizationReadBuddyMessage(context,
                    buddyMessageUIDString);
            // Any response containing "true" counts as success. The local friend record for that
            // message UID is then set to status "4", and "成功" is returned as the success marker.
            if (resultString.contains("true"))
            {
                FriendsDao.getInstance().updateFriendsStatus(buddyMessageUIDString, "4");
                resultString = "成功";
            }
            else
            {
                resultString = "失败";
            }

            return resultString;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // On success the global count drops by one. On failure the UID leaves
            // readingMessageUIDs so another tap can retry, and a failure toast is shown.
            if (result.equals("成功"))
            {
                Global.setMessageSize(Global.getMessageSize() - 1);
            }
            else
            {
                readingMessageUIDs.remove(buddyMessageUID);
                ToastWrapper
                        .showText(context.getResources().getString(
                                R.string.messagelist_operate_failure));
            }
            closeProgressDialog();

        }

    }

    /**
     * 获取通知信息列表
     */
    public class GetUnReadBuddyMessageList1 extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            return HttpSetShare.SynchronizationGetUnReadBuddyMessageList(context);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                arrayListFriends.clear();
                if (result.contains("obj"))
                {
                    UserMessage userMessage;
                    userMessage = JsonShare.getJsonFriendsMessageList(result);
                    groupNames = userMessage.getGroupNames();
                    for (Friends mfriends : userMessage.getFriends())
                    {

                        if (FriendsDao.getInstance().findUserID(mfriends.getUserID(),
                                UserSystemUtil.getCurrentUserId()) != null
                                && !FriendsDao.getInstance().findUserID(mfriends.getUserID(),
                                        UserSystemUtil.getCurrentUserId()).equals(""))
                        {
                            BuddyMessage mbuddyMessage = new BuddyMessage();
                            mbuddyMessage.setBuddyMessageUID(mfriends.getBuddyMessageUID());
                            mbuddyMessage.setActiveUserID(mfriends.getUserID());
                            mbuddyMessage.setMessage(mfriends.getMessage());
                            BuddyMessageDao.getInstance().insertBuddyMessage(mbuddyMessage, userId);
                        }
                        else
                        {
                            mfriends.setMyID(UserSystemUtil.getCurrentUserId());
                            mfriends.setCreateTime(TimeUtil.gettimeYMDkkms());
                            mfriends.setUpdateTime(TimeUtil.gettimeYMDkkms());
                            FriendsDao.getInstance().insertFriends(mfriends);
                            BuddyMessage mbuddyMessage = new BuddyMessage();
                            mbuddyMessage.setBuddyMessageUID(mfriends.getBuddyMessageUID());
                            mbuddyMessage.setActiveUserID(mfriends.getUserID());
                            mbuddyMessage.setMessage(mfriends.getMessage());
                            BuddyMessageDao.getInstance().insertBuddyMessage(mbuddyMessage, userId);

                        }

                    }
                    arrayListFriends = userMessage.getFriends();

                }
            }
            Message msg = new Message();
            msg.obj = "0";
            handler.sendMessage(msg);
            frendstart = 0;
        }
    }
}
