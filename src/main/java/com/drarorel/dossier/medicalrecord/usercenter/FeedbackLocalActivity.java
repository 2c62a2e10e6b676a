/*
 * Shows a chat-style message screen for one fixed patient id, backed by a local database cache and
 * by repeated network fetches. onCreate builds the views and fills the list from FollowupDao,
 * converting each ChatLeaveMessage into a ChatItem through getChatItem. onResume starts
 * GetFollowupMessageTask, whose onPostExecute reposts loadNetDataRunnable on the shared handler,
 * so fetching repeats until onPause sets isCancelTask and removes the pending runnable. Typed text
 * goes out through SendMsgFromAppTask, which caches the sent message, appends it and starts a
 * fresh fetch. Picked or captured images go to UploadImageService with a Messenger on
 * AddImage2ChatListHandler, whose success message reloads the list from the cache.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.views.XListView;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupChatAdapter;
import com.drarorel.dossier.followup.FollowupChatCaptureActivity;
import com.drarorel.dossier.followup.FollowupChatImageGridActivity;
import com.drarorel.dossier.followup.FollowupChatMoreAdapter;
import com.drarorel.dossier.followup.UploadImageService;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.ChatLeaveMessage;
import com.drarorel.dossier.followup.domain.ChatMessageJsonResult;
import com.drarorel.dossier.followup.domain.ChatMessageObj;
import com.drarorel.dossier.followup.domain.ChatSendMessageJsonResult;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.domain.FollowupLastMessage;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackLocalActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult from the more-menu click handler;
     * onActivityResult uses them to choose between takePhotoService and addImageService.
     */
    private static final int CHAT_TAKEPHOTO = 100;
    private static final int CHAT_ADDIMAGE = 200;
    /**
     * 日志打印Tag
     */
    private static final String TAG = FeedbackLocalActivity.class.getSimpleName();
    /**
     * Intent extra key for a custom title, written by the three-argument go and read in initView.
     */
    public static final String TITLE = "title";
    /***
     * 底部菜单背景
     */
    private LinearLayout bottomMenuBar;

    /***
     * 对话更多菜单操作
     */
    private Button moreOperation;

    /***
     * 更多操作 适配器
     */
    private FollowupChatMoreAdapter followupChatMoreAdapter;

    /**
     * 发送消息按钮
     */
    private Button sendButton;

    /***
     * 输入栏
     */
    private EditText editBar;

    /**
     * Clickable back area; a click goes through showCancelDialog rather than finishing directly.
     */
    private LinearLayout back;

    private TextView screen_title;

    /**
     * List that shows listData through chatAdapter; its pull-to-refresh gesture asks for older
     * messages.
     */
    private XListView chatList;

    /**
     * Set once in initData, then used for every DAO read and write, every fetch, every send and
     * every upload.
     */
    private String patientId;

    /**
     * Both point at this activity and are assigned in onCreate before initView, which already
     * needs context for dip2px and the menu adapter.
     */
    private Activity activity;
    private Context context;

    /**
     * Main-thread Handler created in onCreate; it holds the single pending loadNetDataRunnable
     * between fetches, and onPause removes it.
     */
    private Handler handler;

    /**
     * Poll step, reposted after every completed fetch, so fetches keep repeating while the screen
     * is resumed.
     */
    private Runnable loadNetDataRunnable;

    private FollowupChatAdapter chatAdapter;

    /**
     * The fetch currently tracked; loadNetData cancels it if it is still running before replacing
     * it.
     */
    private GetFollowupMessageTask getFollowupMessageTask;

    /**
     * Target of the Messenger handed to each upload service start, so upload progress arrives on
     * this activity's thread.
     */
    private AddImage2ChatListHandler mhandler;

    /**
     * Reaches the activity only through a WeakReference, so a message arriving after the activity
     * has been collected is ignored.
     */
    private static class AddImage2ChatListHandler extends Handler {
        WeakReference<FeedbackLocalActivity> mActivity;

        AddImage2ChatListHandler(FeedbackLocalActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mActivity.get() != null) {
                FeedbackLocalActivity activity = mActivity.get();
                // what 0 shows the sending dialog, -1 shows a failure toast, and 1 reloads the
                // list; for -1 and 1 the dialog is dismissed only when arg1 equals 1000.
                switch (msg.what) {
                case 0:
                    ProgressDialogWrapper.showDialog(activity, StringUtils.EMPTY_STRING,
                            activity.getString(R.string.tip_message_sending));

                    break;

                case -1:
                    if (msg.arg1 == 1000) {
                        ProgressDialogWrapper.dismissLoading();
                    }

                    ToastWrapper.showText(activity.getString(R.string.tip_message_send_fail));
                    break;
                case 1:
                    if (msg.arg1 == 1000) {
                        ProgressDialogWrapper.dismissLoading();
                    }

                    // Rebuilds listData from the local database instead of adding an item here.
                    activity.loadLocalData();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Opens the screen without a title extra, so initView falls back to the default title.
     */
    public static void go(Context context, String sourcePage) {
        Intent intent = new Intent(context, FeedbackLocalActivity.class);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    public static void go(Context context, String titleName, String sourcePage) {
        Intent intent = new Intent(context, FeedbackLocalActivity.class);
        intent.putExtra(TITLE, titleName);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    /**
     * Static, so it is shared by all instances; initView overwrites it and onDestroy puts the
     * default back.
     */
    public static String titleName = "意见反馈";

    /**
     * Set in onPause and cleared in onResume; doInBackground and onPostExecute read it to skip
     * work that finishes while the screen is paused.
     */
    private boolean isCancelTask;
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loadData so the fetch that loadData starts is not skipped.
        isCancelTask = false;
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Restores the shared static title so a later instance without a title extra does not keep
        // this one's title.
        titleName = "意见反馈";
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The flag is set first, then the running fetch is cancelled and the queued poll removed,
        // so nothing restarts polling while paused.
        isCancelTask = true;
        cancelRunningTasks();
        handler.removeCallbacks(loadNetDataRunnable);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler and runnable exist before any task can post them, initData
        // creates chatAdapter before loadLocalData uses it, and chatListToBottom runs after the
        // list is filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_chat_screen);
        handler = new Handler();
        loadNetDataRunnable = new Runnable() {
            @Override
            public void run() {
                // An empty operator with the newest cached id; onPostExecute sends such results to
                // refreshNewData, which appends them at the bottom.
                loadNetData(StringUtils.EMPTY_STRING, getLastMessageId());
            }
        };
        context = this;
        activity = this;
        initView();
        initData();
        initListener();
        loadLocalData();
        chatListToBottom();
    }

    /**
     * 聊天面板滚动至最底部
     */
    private void chatListToBottom() {
        // The guard keeps setSelection from receiving -1 when no messages are loaded.
        if (!listData.isEmpty()) {
            chatList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    private void initData() {
        Util.closeKeyboard(context, chatList);

        // Every cached and fetched message for this screen is stored and requested under this one
        // fixed id.
        patientId = "10000";

        chatAdapter = new FollowupChatAdapter(activity);
        chatList.setAdapter(chatAdapter);
        chatList.closeFooter();
        chatList.setCacheColorHint(0);
        chatList.setPullLoadEnable(true);

        // Created here, before any upload can begin, since uploads start only from
        // onActivityResult.
        mhandler = new AddImage2ChatListHandler(this);
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back_img);
        screen_title = (TextView) findViewById(R.id.screen_title);

        ImageView leftLogo = (ImageView) findViewById(R.id.back_title_left_img);
        ImageView sendVoice = (ImageView) findViewById(R.id.followup_chat_send_voice);
        // Voice input and the left logo are hidden; the left slot shows the cancel label with 10dp
        // of left padding instead.
        leftLogo.setVisibility(View.GONE);
        sendVoice.setVisibility(View.GONE);

        TextView leftTv = (TextView) findViewById(R.id.back_title_left_text);
        leftTv.setText(getString(R.string.common_cancel));
        leftTv.setPadding(Util.dip2px(context, 10), 0, 0, 0);

        // A blank or missing extra leaves the default title in place.
        String title = getIntent().getStringExtra(TITLE);

        if (StringUtils.isBlank(title)) {
            titleName = "意见反馈";
        } else {
            titleName = title;
        }
        screen_title.setText(titleName);
        chatList = (XListView) findViewById(R.id.access_list);

        sendButton = (Button) findViewById(R.id.btnSend);
        // Starts in the disabled-looking colour; the TextWatcher switches it once non-blank text
        // is typed.
        sendButton.setBackgroundColor(getResources().getColor(R.color.CECFCF));
        editBar = (EditText) findViewById(R.id.editContent);

        bottomMenuBar = (LinearLayout) findViewById(R.id.more_area);
        moreOperation = (Button) findViewById(R.id.more_operation);
        // 更多菜单
        RecyclerView chatMoreAdapter = (RecyclerView) findViewById(R.id.followup_chat_more_area);
        // The same item list is read again in initBottomMenuHeight and in the item click handler,
        // so click positions match these items; the field initializer has already created
        // followupChatMoreItem before onCreate runs.
        followupChatMoreAdapter = new FollowupChatMoreAdapter(context,
                followupChatMoreItem.getFollowupFeedBackChatMoreItems());
        // Four columns, so up to four options fit on a single row.
        chatMoreAdapter.setLayoutManager(new GridLayoutManager(context, 4));
        chatMoreAdapter.setAdapter(followupChatMoreAdapter);
        initBottomMenuHeight();
        initBottomMenuBar();

        // Hides parts of the shared chat layout that this screen does not use.
        findViewById(R.id.followup_settings).setVisibility(View.GONE);
        findViewById(R.id.record_button).setVisibility(View.GONE);
        findViewById(R.id.closeBanner).setVisibility(View.GONE);
        findViewById(R.id.record_progressbar).setVisibility(View.GONE);
        findViewById(R.id.followup_chat_patient_details).setVisibility(View.GONE);
    }

    private void initBottomMenuHeight() {
        // With four or fewer options (one grid row) the menu height is fixed at 90dp converted to
        // pixels, for example 180 px at density 2.0; more options keep the layout's own height.
        int optionCount = followupChatMoreItem.getFollowupFeedBackChatMoreItems().size();
        if (optionCount <= 4) {
            ViewGroup.LayoutParams layoutParams = bottomMenuBar.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                    getResources().getDisplayMetrics());
            bottomMenuBar.setLayoutParams(layoutParams);
        }
    }

    private void initListener() {

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        editBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank text shows the send button in its active colour and hides the more
                // button; clearing the text reverses both changes.
                if (StringUtils.isNotBlank(s.toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundColor(getResources().getColor(R.color.baseline));
                    moreOperation.setVisibility(View.GONE);
                } else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.CECFCF));
                    sendButton.setVisibility(View.GONE);
                    moreOperation.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the trimmed and formatted text, so whitespace-only input sends nothing.
                if (StringUtils.isNotBlank(getSendText())) {
                    sendMessage();
                }
            }
        });

        // 聊天记录刷新事件注册
        chatList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Three cases: with no network or no loaded messages, a toast appears and the
                // spinner stops; otherwise it requests messages before the first listed item,
                // which refreshHistoricalData puts in front.
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
                    chatList.stopRefresh();
                } else if (listData.isEmpty()) {
                    ToastWrapper.showText(getResources().getString(R.string.no_message_history));
                    chatList.stopRefresh();
                } else {
                    String messageId = listData.get(0).getMessageId();
                    loadNetData("less", messageId);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        // 聊天面板滚动事件监听
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any scroll state other than idle closes the keyboard.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Util.closeKeyboard(context, chatList);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        moreOperation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only hiding the menu with this button stores the preference read by
                // initBottomMenuBar; showing it again does not clear that preference.
                if (bottomMenuBar.getVisibility() == View.VISIBLE) {
                    bottomMenuBar.setVisibility(View.GONE);
                    MySharedPreferences.saveConsciousOffMenu();
                } else {
                    bottomMenuBar.setVisibility(View.VISIBLE);
                }
            }
        });

        chatList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard and the menu without storing the preference, and returns
                // false so the list still handles the touch for scrolling.
                editBar.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editBar.getWindowToken(), 0);
                bottomMenuBar.setVisibility(View.GONE);
                return false;
            }
        });
        followupChatMoreAdapter.setOnItemClickListener(new FollowupChatMoreAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                List<FollowupChatMoreItem> followupChatMoreItemList = followupChatMoreItem
                        .getFollowupFeedBackChatMoreItems();
                // Type 1 opens the camera screen, unless CameraUtil reports the camera
                // unavailable; type 2 opens the image grid; any other type is ignored.
                int type = followupChatMoreItemList.get(position).getItemType();
                switch (type) {
                case 1:
                    CountlyAgent.onEvent(context, "UMc-addtakephoto", "随访对话-拍照");
                    if (CameraUtil.willWarnCameraNotAvailable(activity)) {
                        return;
                    }
                    Intent intent = new Intent(activity, FollowupChatCaptureActivity.class);
                    activity.startActivityForResult(intent, CHAT_TAKEPHOTO);
                    break;
                case 2:
                    CountlyAgent.onEvent(context, "UMc-addchoosepic", "随访对话-选择图片");
                    Intent intents = new Intent(context, FollowupChatImageGridActivity.class);
                    intents.putExtra("maxImage", "0");
                    activity.startActivityForResult(intents, CHAT_ADDIMAGE);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

    }

    private void showCancelDialog() {
        // Asks only when unsent text exists; in that dialog onCancelButtonClick finishes the
        // screen and onOKButtonClick does nothing, while empty input finishes at once.
        if (StringUtils.isNotBlank(getSendText())) {
            DialogUtil.showCommonDialog(context, "", "放弃本次编辑?", XSLApplication.getInstance().getString(R.string.common_give_up),
                    getString(R.string.common_cancel), new CommonDialogCallback() {

                @Override
                public void onOKButtonClick() {
                }

                @Override
                public void onCancelButtonClick() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void initBottomMenuBar() {
        // Restores the menu state from the stored preference, which the more button sets when it
        // hides the menu.
        if (MySharedPreferences.hasConsciousOffMenu()) {
            bottomMenuBar.setVisibility(View.GONE);
        } else {
            bottomMenuBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamps the fixed patientId before inserting; it is called from doInBackground for fetched
     * results and on the main thread for sent messages.
     */
    private void cache(ChatMessageObj chatMessage) {
        chatMessage.setPatientID(patientId);
        FollowupDao.getInstance().insertChatMessage(chatMessage);
    }

    /**
     * Checks run in a fixed order: link (7), system message shown as tips (0), patient text, image
     * or audio (1, 2, 3), the same for any other sender (4, 5, 6), otherwise null. For example, a
     * "patient" sender with blank text and a set imageUrl becomes type 2, and one with both text
     * and an image becomes type 1 only; the sender test uses contains, so any type string
     * containing "patient" matches.
     */
    private ChatItem getChatItem(ChatLeaveMessage chatLeaveMessage) {
        ChatItem chatItem;
        if (StringUtils.isNotBlank(chatLeaveMessage.getLinkTitle())
                && StringUtils.isNotBlank(chatLeaveMessage.getLinkUrl())) {
            chatItem = new ChatItem();
            chatItem.setType(7);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setText(chatLeaveMessage.getLinkTitle());
            chatItem.setLink(chatLeaveMessage.getLinkUrl());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (StringUtils.isNotBlank(chatLeaveMessage.getMessage())) {
            chatItem = new ChatItem();
            chatItem.setType(0);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setTips(chatLeaveMessage.getMessage());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (chatLeaveMessage.getFromUserType().contains("patient") &&  StringUtils.isNotBlank(chatLeaveMessage.getFeedBackText())) {
            chatItem = new ChatItem();
            chatItem.setType(1);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setText(chatLeaveMessage.getFeedBackText());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (chatLeaveMessage.getFromUserType().contains("patient") && StringUtils.isNotBlank(chatLeaveMessage.getImageUrl())) {
            chatItem = new ChatItem();
            chatItem.setType(2);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setImage(chatLeaveMessage.getImageUrl());
            chatItem.setPatientId(patientId);
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (chatLeaveMessage.getFromUserType().contains("patient") && StringUtils.isNotBlank(chatLeaveMessage.getAudioUrl())) {
            chatItem = new ChatItem();
            chatItem.setType(3);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setAudio(chatLeaveMessage.getAudioUrl());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (StringUtils.isNotBlank(chatLeaveMessage.getFeedBackText())) {
            chatItem = new ChatItem();
            chatItem.setType(4);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setText(chatLeaveMessage.getFeedBackText());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (StringUtils.isNotBlank(chatLeaveMessage.getImageUrl())) {
            chatItem = new ChatItem();
            chatItem.setType(5);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setImage(chatLeaveMessage.getImageUrl());
            chatItem.setPatientId(patientId);
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else if (StringUtils.isNotBlank(chatLeaveMessage.getAudioUrl())) {
            chatItem = new ChatItem();
            chatItem.setType(6);
            chatItem.setTime(chatLeaveMessage.getCreateTime());
            chatItem.setIcon(chatLeaveMessage.getHeadURL());
            chatItem.setName(chatLeaveMessage.getFromUserName());
            chatItem.setAudio(chatLeaveMessage.getAudioUrl());
            chatItem.setMessageId(chatLeaveMessage.getID());
        } else {
            chatItem = null;
        }
        return chatItem;
    }



    /**
     * Older pages are put in front and new or sent messages at the end, so the last index is the
     * newest shown item.
     */
    private ArrayList<ChatItem> listData = new ArrayList<ChatItem>();
    /**
     * Created by its field initializer, so initView can read the menu items during onCreate.
     */
    private FollowupChatMoreItem followupChatMoreItem = new FollowupChatMoreItem();

    /**
     * The most recent solution info, taken from the local load or from each fetch, and attached to
     * each sent message before it is cached.
     */
    private SolutionInfo solutionInfo;

    private void loadData() {
        // Missing network only shows a toast; the fetch below is still started.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
        }

        // 表示重新加载聊天内容
        if (listData.isEmpty()) {
            loadNetData("more", StringUtils.EMPTY_STRING);
        }
        //进来 刷新最新数据 
        else {
            if(StringUtils.isNotBlank(getLastMessageId())){
                loadNetData(StringUtils.EMPTY_STRING, getLastMessageId());
            }

            chatAdapter.refresh(listData);
        }
    }

    private void loadNetData(String timeOperator, String lastId) {
        // Cancelling first keeps at most one tracked fetch; a task that has not started running is
        // not cancelled.
        cancelRunningTasks();
        getFollowupMessageTask = new GetFollowupMessageTask(patientId, timeOperator, lastId);
        getFollowupMessageTask.execute();
    }

    private void loadLocalData() {
        // Rebuilds the list from the database, dropping entries getChatItem maps to null and
        // entries ChatItem's equals reports as already added, then replaces listData's contents in
        // place.
        ChatMessageObj chatMessgaeObj = FollowupDao.getInstance().loadMessages(patientId);

        solutionInfo = chatMessgaeObj.getSolutionInfo();

        List<ChatLeaveMessage> chatLeaveMessageList = chatMessgaeObj.getNewListLeaveMsg();

        ArrayList<ChatItem> localChatItemList = new ArrayList<ChatItem>();
        for (ChatLeaveMessage chatLeaveMessage : chatLeaveMessageList) {
            ChatItem chatItem = getChatItem(chatLeaveMessage);
            if (chatItem != null && !localChatItemList.contains(chatItem)) {
                localChatItemList.add(chatItem);
            }
        }

        listData.clear();
        listData.addAll(localChatItemList);

        chatAdapter.refresh(listData);
    }

    /**
     * Its inputs come from the constructor, and execute is called without arguments, so
     * doInBackground ignores params.
     */
    public class GetFollowupMessageTask extends AsyncTask<String, Void, ChatMessageJsonResult> {
        String patientId = "";
        String timeOperator = "";
        String lastId = "";

        public GetFollowupMessageTask(String patientId, String timeOperator, String lastId) {
            this.patientId = patientId;
            this.timeOperator = timeOperator;
            this.lastId = lastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ChatMessageJsonResult doInBackground(String... params) {
            ChatMessageJsonResult chatMessageResult;
           // Runs on a background thread; once the screen has paused no request is made and null
           // is returned.
           if(isCancelTask){
                chatMessageResult=null;
            }else{
                String result = HttpServese.getFollowupMessage(context, patientId, timeOperator, lastId);
                chatMessageResult = ChatMessageJsonResult.parse(result);
                if(!JsonResultBeEmpty(chatMessageResult)){
                    // Only a non-empty result updates the shared solutionInfo and is written to
                    // the cache; the sub-item id is copied onto solutionInfo afterwards.
                    solutionInfo = chatMessageResult.getObj().getSolutionInfo();
                    cache(chatMessageResult.getObj());
                    solutionInfo.setSubItemId(chatMessageResult.getObj().getSolutionSubItemID());
                }
            }

            return chatMessageResult;
        }

        @Override
        protected void onPostExecute(ChatMessageJsonResult chatMessageResult) {
            if(isCancelTask==false){
                // Any queued poll is removed first, so each result leaves exactly one poll
                // scheduled.
                handler.removeCallbacks(loadNetDataRunnable);
                if (JsonResultBeEmpty(chatMessageResult)) {
                    // On an empty or failed result, a history request stops the refresh spinner
                    // and the next poll runs in 10 seconds.
                    if (timeOperator.contains("less")) {
                        chatList.stopRefresh();
                    }
                    handler.postDelayed(loadNetDataRunnable, 10000L);
                } else {
                    // Schedules the next poll from the server's interval before updating the list.
                    postDelayed(chatMessageResult);
                    if (timeOperator.contains("less")) {
                        refreshHistoricalData(chatMessageResult);
                    } else {
                        refreshNewData(chatMessageResult);
                    }

                }
            }
        }

        /**
         * Empty means a null result, a null obj or a null message list; an empty but non-null list
         * counts as a result.
         */
        private boolean JsonResultBeEmpty(ChatMessageJsonResult chatMessageResult) {
            return chatMessageResult == null || chatMessageResult.getObj() == null
                    || chatMessageResult.getObj().getNewListLeaveMsg() == null;
        }

        private void postDelayed(ChatMessageJsonResult chatMessageResult) {
            // The interval is taken as seconds, so "5" schedules the next poll after 5000 ms; a
            // blank value falls back to 10000 ms.
            String pool_time = chatMessageResult.getObj().getPool_time();
            if (StringUtils.isBlank(pool_time)) {
                handler.postDelayed(loadNetDataRunnable, 10000L);
            } else {
                int poll_time = Integer.parseInt(pool_time);
                handler.postDelayed(loadNetDataRunnable, poll_time * 1000);
            }
        }

        private void refreshNewData(ChatMessageJsonResult chatMessageResult) {
            ArrayList<ChatItem> newChatMessageList = new ArrayList<ChatItem>();
            // Only a status containing "200" adds messages; any other status adds nothing and
            // shows no notice.
            if (chatMessageResult.getObj().getCode_status().contains("200")) {

                List<ChatLeaveMessage> chatLeaveMessageList = chatMessageResult.getObj().getNewListLeaveMsg();

                if (chatLeaveMessageList != null) {
                    for (ChatLeaveMessage chatLeaveMessage : chatLeaveMessageList) {
                        ChatItem chatMessageItem = getChatItem(chatLeaveMessage);
                        if (chatMessageItem != null) {
                            newChatMessageList.add(chatMessageItem);
                        }
                    }
                }
            }
            // Appends and jumps to the bottom only when at least one message converted to an item.
            if (!newChatMessageList.isEmpty()) {
                listData.addAll(newChatMessageList);
                chatAdapter.refresh(listData);
                chatList.setSelection(chatAdapter.getCount() - 1);
            }
        }

        /**
         * A status containing "200" puts the converted messages in front; any other status puts a
         * single tips item with the server time and reason in front. For example, history [A, B]
         * before list [C, D] gives [A, B, C, D], held in a new list that is handed to the adapter.
         */
        private void refreshHistoricalData(ChatMessageJsonResult chatMessageResult) {
            ArrayList<ChatItem> historicalChatMessageList = new ArrayList<ChatItem>();
            if (chatMessageResult.getObj().getCode_status().contains("200")) {
                List<ChatLeaveMessage> chatLeaveMessageList = chatMessageResult.getObj().getNewListLeaveMsg();

                if (chatLeaveMessageList != null) {
                    for (ChatLeaveMessage chatLeaveMessage : chatLeaveMessageList) {
                        ChatItem chatMessageItem = getChatItem(chatLeaveMessage);
                        if (chatMessageItem != null) {
                            historicalChatMessageList.add(chatMessageItem);
                        }
                    }
                }
            } else {
                ChatItem chatMessageItem = new ChatItem();
                chatMessageItem.setType(0);
                chatMessageItem.setTime(chatMessageResult.getServerTime());
                String reason = chatMessageResult.getObj().getReason();
                chatMessageItem.setTips(reason);
                historicalChatMessageList.add(chatMessageItem);
            }
            Iterable<ChatItem> concat = Iterables.concat(historicalChatMessageList, listData);
            listData = Lists.newArrayList(concat);
            chatAdapter.refresh(listData);
            chatList.stopRefresh();
        }
    }

    /**
     * 发送聊天消息
     */
    public class SendMsgFromAppTask extends AsyncTask<String, Void, ChatSendMessageJsonResult> {
        String patientId = "";
        String txt = "";

        public SendMsgFromAppTask(String patientId, String txt) {
            this.patientId = patientId;
            this.txt = txt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(context, StringUtils.EMPTY_STRING,
                    getString(R.string.tip_message_sending));
        }

        @Override
        protected ChatSendMessageJsonResult doInBackground(String... params) {
            // A new UUID is made for each send.
            String uuid = SystemUtils.generateUUID();
            String content = getTxtContent();
            String result = HttpServese.sendMsgFromApp(patientId, uuid, content);
            return ChatSendMessageJsonResult.parse(result);
        }

        @Override
        protected void onPostExecute(ChatSendMessageJsonResult result) {
            ProgressDialogWrapper.dismissLoading();
            // On failure the dialog is already gone; a toast appears and polling resumes from the
            // last cached id, which sendMessage had stopped by cancelling the fetch.
            if (result == null || result.getMessageId() == null) {
                ToastWrapper.showText(context.getString(R.string.tip_message_send_fail));
                loadNetData(StringUtils.EMPTY_STRING, getLastMessageId());
                return;
            }

            // Builds a cache record for the sent message, using the server's message id and the
            // sender type "doctor".
            ChatMessageObj msg = new ChatMessageObj();
            msg.setPatientID(patientId);

            ChatLeaveMessage chatLeaveMessage = new ChatLeaveMessage();
            chatLeaveMessage.setContent(getTxtContent());
            chatLeaveMessage.setID(result.getMessageId());
            chatLeaveMessage.setFromUserType("doctor");
            chatLeaveMessage.setCreateTime(TimeUtil.getCurrentFullTime());
            msg.setNewListLeaveMsg(Arrays.asList(chatLeaveMessage));

            msg.setSolutionInfo(solutionInfo);

            cache(msg);

            // Type 4 is also what getChatItem gives non-patient text, so the local echo is
            // rendered like such messages.
            ChatItem chatMessageItem = new ChatItem();
            chatMessageItem.setType(4);
            chatMessageItem.setName(UserSystemUtil.getFullName());
            chatMessageItem.setTime(TimeUtil.getCurrentFullTime());
            chatMessageItem.setMessageId(result.getMessageId());
            chatMessageItem.setText(txt);
            listData.add(chatMessageItem);
            chatAdapter.refresh(listData);
            chatList.setSelection(chatAdapter.getCount() - 1);
            // Clearing the input fires the TextWatcher, which hides the send button and shows the
            // more button again.
            editBar.setText(StringUtils.EMPTY_STRING);

            // Starts fetching from the new message's id, which restarts polling.
            loadNetData(StringUtils.EMPTY_STRING, result.getMessageId());
        }

        /**
         * 构建发送Content
         */
        private String getTxtContent() {
            // Content is sent as the fastjson serialization of a FollowupLastMessage holding the
            // text.
            FollowupLastMessage followupLastMessage = new FollowupLastMessage();
            followupLastMessage.setContent(txt);
            return JSON.toJSONString(followupLastMessage);
        }
    }

    private void cancelRunningTasks() {
        // Only a running task is cancelled; with cancel(true) AsyncTask calls onCancelled instead
        // of onPostExecute, so no further poll is scheduled from it.
        if (getFollowupMessageTask != null && getFollowupMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
            getFollowupMessageTask.cancel(true);
            getFollowupMessageTask = null;
        }
    }

    /**
     * get last message ID
     */
    private String getLastMessageId() {
        // Returns the id of the first entry from the DAO's last-message query, or an empty string
        // when it has none.
        ChatMessageObj lastMessage = FollowupDao.getInstance().loadLastMessageID(patientId);
        return lastMessage.getNewListLeaveMsg().isEmpty() ? StringUtils.EMPTY_STRING : lastMessage.getNewListLeaveMsg().get(0)
                .getID();
    }

    private void sendMessage() {
        // With no network only a toast is shown; the typed text stays in the input.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        } else {
            cancelRunningTasks();
            String txt = getSendText();
            SendMsgFromAppTask sendMsgFromAppTask = new SendMsgFromAppTask(patientId, txt);
            sendMsgFromAppTask.execute();
        }
    }

    private String getSendText() {
        // Trims the input and then passes it through formatQuotationMark.
        String txt = editBar.getText().toString().trim();
        return StringUtils.formatQuotationMark(txt);
    }

    public void addImageService(Intent data) {
        // Starts one service call per selected path, each carrying the total count and its own
        // Messenger on the same mhandler.
        ArrayList<String> imageList = data.getStringArrayListExtra("IMAGE_LIST");
        int count = imageList.size();
        String module = "FOLLOW_UP_CHAT";
        for (String imagePath : imageList) {
            Intent service = new Intent(activity, UploadImageService.class);
            service.putExtra("messenger", new Messenger(mhandler));
            service.putExtra("patientId", patientId);
            service.putExtra("path", imagePath);
            service.putExtra("count", count);
            service.putExtra("module", module);
            activity.startService(service);

        }
    }

    public void takePhotoService(Intent data) {
        // The full path is the external record directory, a "/" and the IMAGE_PATH extra; the
        // count is 1 because a capture yields one image.
        String imagePath = IOUtils.getExternalDirForRecord().toString() + "/"
                + data.getStringExtra("IMAGE_PATH");
        String module = "FOLLOW_UP_CHAT";
        Intent service = new Intent(activity, UploadImageService.class);
        service.putExtra("messenger", new Messenger(mhandler));
        service.putExtra("patientId", patientId);
        service.putExtra("path", imagePath);
        service.putExtra("count", 1);
        service.putExtra("module", module);
        activity.startService(service);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not inspected; any non-null data Intent for a known request code starts an
        // upload.
        switch (requestCode) {
        case CHAT_TAKEPHOTO:
            if (data != null) {
                takePhotoService(data);
            }
            break;
        case CHAT_ADDIMAGE:
            if (data != null) {
                addImageService(data);
            }
            break;
        default:
            break;
        }
    }
}
