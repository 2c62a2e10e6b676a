/*
 * Runs the doctor side of a follow-up chat with one patient. It shows cached messages from
 * FollowupDao first, then loads newer and older pages from the server, and sends text, images,
 * voice and shared resource links. parseToChatItem turns each FollowupChatMessageResult into a
 * typed ChatItem row, and the rows live in listData, oldest first, for FollowupChatAdapter to
 * render. A new page replaces the list, a history page is put in front, and live EventBus messages
 * are appended. Image and voice uploads run in services that report back through a Messenger to
 * AddImage2ChatListHandler, which reloads the list from the local store.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.customview.AudioRecorderButton;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.ChatLeaveMessageContent;
import com.drarorel.dossier.followup.domain.FollowupChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.domain.FollowupLastMessage;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.FollowupPatientAttribute;
import com.drarorel.dossier.followup.domain.Link;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.drarorel.dossier.followup.patientchatsendvoice.AudioManager;
import com.drarorel.dossier.followup.quickreply.QuickReplyPageActivity;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.activity.main.SelectFormActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonDialogEnum;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.AudioPlayer;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.XListView;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.conversationlist.PatientsFragment;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.welveza.wechatemoji.MoonUtils;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 随访-患者详情-聊天
 *
 */
public class FollowupChatActivity extends BaseActivity {

    private static final String TAG = FollowupChatActivity.class.getSimpleName();

    /**
     * Simple class name, handed to FollowupSolutionListActivity as the caller's name when the
     * solution banner is tapped.
     */
    public static final String ACTIVITY_NAME = FollowupChatActivity.class.getSimpleName();

    /**
     * Compared case-insensitively with a link's form type in parseToChatItem and isApricotForm, so
     * "Apricot" and "APRICOT" both match.
     */
    public static final String FORM_TYPE_APRICOT = "apricot";

    private static final String SEND_MESSAGE_TYPE_MEDICATION = "medication";

    /**
     * 拍照
     */
    private static final int CHAT_TAKE_PHOTO = 0;
    /**
     * 选择图片
     */
    private static final int CHAT_ADD_IMAGE = 1;
    /**
     * 快捷回复
     */
    public static final int CHAT_SPEEDY_REPLY = 3;

    /**
     * Sentinel for go: when flag equals it, setFlags is not called and the intent keeps its
     * default flags.
     */
    public static final int INTENT_NO_FLAG = -1;

    /**
     * Request code for VisitsTimeActivity; onActivityResult puts the returned phrase into the
     * input box.
     */
    public static final int REQUEST_CODE_VISITS_TIME = 2;

    /**
     * Comma-separated field list for getPatientAttributeTask. It also works as the mode key there
     * and selects the path that updates the head image and the solution banner.
     */
    private static final String GET_PATIENT_ATTRIBUTE_SOLUTION_UID_AND_HEAD_IMAGE = "solutionUID,patientHeadImg";

    /**
     * Field list for getPatientAttributeTask that selects the medical-record path. Only this mode
     * shows recordProgressbar while the request runs.
     */
    private static final String GET_PATIENT_ATTRIBUTE_MEDICAL_RECORD_UID = "medicalRecordUID";

    public static final int ITEM_TYPE_FORM = 1;

    public static final int ITEM_TYPE_IMAGE_LINK = 4;

    private Context context;

    private FollowupPatient patient;

    /**
     * Id of the patient group this chat belongs to, copied from the intent's patient in initData.
     * Every DAO query, upload and EventBus filter uses it as the key, so it must be set before
     * loadLocalData runs.
     */
    private String patientId;

    private String patientName;

    private EditText editBar;

    /**
     * Filled lazily in onResume from getMedicalRecordUID. It is overwritten with the server value
     * when the record button request returns.
     */
    private String medicalRecordUID;

    /**
     * Kept from the intent's patient so showLinkRecordDialog can pass it on in the new
     * FollowupPatient it builds.
     */
    private String patientValidateStatus;

    private XListView chatList;

    private Button sendButton;

    private LinearLayout bottomMenuBar;

    private ImageView complaintButton;

    private ImageView record_button;

    private AudioRecorderButton record;

    private Button moreOperation;

    private FrameLayout setFollowupBar;

    private ImageView closeBanner;

    /**
     * Rows currently shown, oldest first. refreshHistoricalData replaces this reference with a new
     * list, so code must not keep an older reference to it.
     */
    private ArrayList<ChatItem> listData = new ArrayList<ChatItem>();

    private FollowupChatAdapter chatAdapter;

    private TopBarView topBarView;

    /**
     * 更多里面模块 Item 集合
     */
    private List<FollowupChatMoreItem> followupChatMoreItems;
    private FollowupChatMoreAdapter followupChatMoreAdapter;
    private RecyclerView recyclerView;
    /**
     * Created at the end of initData. Every upload service receives a Messenger that wraps it.
     */
    private AddImage2ChatListHandler chatListHandler;

    /**
     * Visible while a medical-record lookup or download runs. The record button ignores taps until
     * it is GONE again.
     */
    private ProgressBar recordProgressbar;

    private ImageView sendVoice;

    private TextView saveImage;
    private FrameLayout followupVoiceTipLayout;
    private ImageButton followupVoiceTipBtn;
    private ImageView followupVoiceTipImg;
    private TextView followupVoiceTipTv;
    /**
     * Draft text stashed when switching to voice input. It is put back into editBar when switching
     * back to the keyboard or when opening the more menu.
     */
    private String inputString = "";

    /**
     * Starts the chat for a patient and can also share a resource. It puts patient, source_page,
     * and view_extra (JSON holding the patient id) into the intent. A non-null followupResource
     * makes onCreate send it as a link message at once. patient must not be null, because its id
     * is read here.
     */
    public static void go(Context context, FollowupPatient patient, FollowupResource followupResource, int flag, String sourcePage) {
        Intent intent = new Intent(context, FollowupChatActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("source_page", sourcePage);
        try {
            // A JSONException only loses view_extra; the intent is still started.
            JSONObject extraObject = new JSONObject();
            extraObject.put("patientId", patient.getId());
            intent.putExtra("view_extra", extraObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (followupResource != null) {
            intent.putExtra("resource", followupResource);
        }
        if (INTENT_NO_FLAG != flag) {
            intent.setFlags(flag);
        }
        trackFollowupChatActivity(patient);
        context.startActivity(intent);
    }

    /**
     * Same as the other go, but with no resource and default intent flags.
     */
    public static void go(Context context, FollowupPatient patient, String sourcePage) {
        Intent intent = new Intent(context, FollowupChatActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("source_page", sourcePage);
        try {
            JSONObject extraObject = new JSONObject();
            extraObject.put("patientId", patient.getId());
            intent.putExtra("view_extra", extraObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        trackFollowupChatActivity(patient);
        context.startActivity(intent);
    }

    /**
     * Sends the chat page-view event with the patient's id and name. Any exception is printed and
     * dropped, so a tracking failure does not stop the activity from starting.
     */
    private static void trackFollowupChatActivity(FollowupPatient patient) {
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("block", "随访");
            properties.put("page", "随访对话页");
            properties.put("patient_id", patient.getId());
            properties.put("patient_name", patient.getPatientName());

            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_PT_CS, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Order matters. initView finds the views, initData reads the patient and builds the
        // adapters, and initListener attaches to both; reordering them would hit null fields.
        initView();
        initData();
        initListener();
        // Shows the cached conversation first. When that finishes, it also starts the network
        // refresh through loadData.
        loadLocalData();
        // A resource passed through go is sent at once as a link message, serialized by
        // getLinkContent.
        if (getFollowupResource() != null) {
            sendMessage(getLinkContent(), "");
        }
        // Registered so onEventMainThread receives persistent-connection events; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        // Runs only on the first permission check for follow-up, and the delayed task acts only
        // below API level M. It probes audio and then shows the guide whether or not the probe
        // throws.
        if (MySharedPreferences.isFirstCheckPermission4FollowUp(getApplicationContext())) {
            topBarView.postDelayed(() -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        AudioManager.checkAudioAvailable();
                        showGuide();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showGuide();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the stored playback mode every time the page comes back, because onPause resets
        // it to the default.
        chatAdapter.getAudioPlayHelper().setAudioMode(MySharedPreferences.isNormalAudioPlayMode(this));
        addSubscription(Observable.create(subscriber -> {
            // Resolved once and then reused; a blank result is computed again on each resume.
            if (StringUtils.isBlank(medicalRecordUID)) {
                medicalRecordUID = getMedicalRecordUID(patient);
            }

            MedicalRecord localRecord = getLocalRecord(medicalRecordUID);

            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(localRecord);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers()).subscribe(record -> {
            // With no record found, the adapter keeps whatever record it already had.
            if (record != null) {
                chatAdapter.setMedicalRecord((MedicalRecord) record);
            }
        }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any playing voice message when the page is left.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }

        // 恢复默认播放模式
        chatAdapter.getAudioPlayHelper().setAudioMode(true);
        // Runs on every pause, so the patient's unread count is cleared locally and on the server
        // even after a short visit.
        updateNoReadMsgCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the more-menu listener so the adapter no longer refers to this activity through
        // it.
        followupChatMoreAdapter.setOnItemClickListener(null);
        // Marks the guide as done even if it was never shown, so it does not appear on a later
        // visit.
        UserGuidanceHelper.markAsDoneByUser("ChatPage");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Dismisses any loading dialog before goBack finishes the page.
        ProgressDialogWrapper.dismissLoading();
        goBack(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHAT_TAKE_PHOTO:
                if (data != null) {
                    // The capture screen returns only a file name. The full path is built under
                    // the external record directory and uploaded as a batch of one.
                    String path = IOUtils.getExternalDirForRecord().toString() + "/" + data.getStringExtra("IMAGE_PATH");
                    startUploadImageService(path, patientId, 1);
                }
                break;

            case CHAT_ADD_IMAGE:
                if (data != null) {
                    // Each selected image gets its own service call, and each call is told the
                    // batch size; three images start three services with count 3.
                    ArrayList<String> imageLists = data.getStringArrayListExtra("IMAGE_LIST");

                    int count = imageLists.size();
                    for (String imageItem : imageLists) {
                        startUploadImageService(imageItem, patientId, count);
                    }
                }
                break;

            case CHAT_SPEEDY_REPLY:
                // 快捷回复返回
                if (data != null) {
                    String content = data.getStringExtra("QuickReplyContent");
                    if (StringUtils.isNotBlank(content)) {
                        editBar.setText(content);
                    }
                }
                break;
            case REQUEST_CODE_VISITS_TIME:
                // 设置随访时间的回复返回
                if (data != null) {
                    String visitsTimeText = data.getStringExtra("visitsTimeText");
                    if (StringUtils.isNotBlank(visitsTimeText)) {
                        editBar.setText(visitsTimeText);
                    }
                }
                break;
            // 188 is the request code given to MediaX.forResult by the gallery item of the more
            // menu.
            case 188:
                if (data != null) {
                    List<LocalMedia> localMediaList = MediaX.obtainMultipleResult(data);
                    int count = localMediaList.size();
                    for (LocalMedia media : localMediaList) {
                        String path = media.getPath();
                        // When MediaX provides a compressed copy, that copy is uploaded instead of
                        // the original.
                        if (!TextUtils.isEmpty(media.getCompressPath())) {
                            path = media.getCompressPath();
                        }
                        // 不在本地目录下的图片先另存一份到本地目录
                        if (!path.startsWith(IOUtils.getLocalFilePath(""))) {
                            // Copies the image through its content Uri into the local directory,
                            // under the file name taken from the path, and then uploads the copy.
                            // Paths already under the local directory are uploaded as they are.
                            String timeStamp = FileUtils.getFileName(path);
                            String absPath = IOUtils.getLocalFilePath(timeStamp);
                            File temp = new File(absPath);
                            com.obleren.base.utils.FileUtils.copyFile(this, media.getUri(), Uri.fromFile(temp));
                            path = absPath;
                        }
                        startUploadImageService(path, patientId, count);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hands one image to UploadImageService along with a Messenger for chatListHandler, so the
     * service's progress and result codes reach AddImage2ChatListHandler. module names the calling
     * feature for the service.
     */
    private void startUploadImageService(String path, String patientId, int count) {
        Intent intent = new Intent(FollowupChatActivity.this, UploadImageService.class);
        intent.putExtra("messenger", new Messenger(chatListHandler));
        intent.putExtra("patientId", patientId);
        intent.putExtra("patientName", patientName);
        intent.putExtra("path", path);
        intent.putExtra("count", count);
        intent.putExtra("module", "FOLLOW_UP_CHAT");
        startService(intent);
    }

    /**
     * 聊天列表直接滚到底部
     */
    private void chatListToBottom() {
        // Returns when there is nothing to scroll to. Otherwise it selects the last adapter
        // position; 20 rows selects index 19.
        if (listData.isEmpty()) {
            return;
        }

        chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Method to set banner according to solution.
     */
    private void setFollowupSolutionBanner(String solutionUID) {
        // A patient who already has a solution gets the banner hidden, and that hidden state is
        // stored for the patient. A blank solution shows the banner.
        if (StringUtils.isNotBlank(solutionUID)) {
            MySharedPreferences.setHideBannerForPatient(context, patientId);
            setFollowupBar.setVisibility(View.GONE);
        } else {
            setFollowupBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 所有网络数据加载接口入口（加载新数据、请求医生及患者的基本信息）
     */
    private void loadData() {
        // Without network nothing is requested; only a toast is shown and the cached rows stay as
        // they are.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
            return;
        }

        // The head image and solution banner are fetched alongside the newest 20 messages. The two
        // requests finish independently.
        getPatientAttributeTask(GET_PATIENT_ATTRIBUTE_SOLUTION_UID_AND_HEAD_IMAGE);
        // operate "more" with lastId "0" asks for the latest page; handleHttpResult then replaces
        // listData with it.
        loadNetData("more", "0", "20");
    }

    /**
     * 将该患者的未读消息数清零
     */
    private void updateNoReadMsgCount() {
        // Writes a zero unread count for this patient into the local store and reports it to the
        // server. Unlike most chains here, this one is not registered through addSubscription and
        // has no error handler.
        Observable.create(subscriber -> {
            FollowupChatMessageResult result = new FollowupChatMessageResult();
            result.setPatientGroupId(patientId);
            FollowupDao.getInstance().updateNoReadMsgCountAndLastMessage(result, 0);
            HttpServese.updateNoReadMsgCount(patientId);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers()).subscribe();
    }

    /**
     * 加载网络数据 聊天信息列表
     */
    private void loadNetData(String operate, String lastId, String pageSize) {
        // operate is "more" for the newest page or "less" for messages older than lastId;
        // handleHttpResult branches on it.
        getFollowupMessageTask(patientId, operate, lastId, pageSize);
    }

    /**
     * 加载数据库缓存数据
     */
    private void loadLocalData() {
        // Reads all cached messages for the patient, parses them and converts emoji off the main
        // thread, then replaces listData. It calls loadData on both success and failure, so every
        // call also triggers a network refresh.
        addSubscription(Observable.create((rx.Observable.OnSubscribe<ArrayList<ChatItem>>) subscriber -> {
            FollowupChatMessageObj messageObj = FollowupDao.getInstance().loadMessagesByPatientId(patientId);
            List<FollowupChatMessageResult> messageResults = messageObj.getMessageBody();

            ArrayList<ChatItem> chatItems = parseToChatItemList(messageResults);

            transformEmoji(chatItems);

            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(chatItems);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(newChatItems -> {
            // The list is replaced rather than merged, so rows that exist only in memory are
            // dropped until the network page arrives.
            listData.clear();
            listData.addAll(newChatItems);
            chatAdapter.refresh(listData);

            loadData();
            // The scroll is posted after 600 ms instead of running at once, so it comes after the
            // refreshed rows are laid out.
            chatList.postDelayed(() -> chatListToBottom(), 600);
        }, (throwable -> {
            // On failure the list is emptied without refreshing the adapter, and the network load
            // still runs.
            listData.clear();
            loadData();
        })));
    }

    /**
     * Turns emoji tags in the row's text into a spannable through MoonUtils, using the arguments
     * 0.6f and 0 as given, and stores it on the row for the adapter.
     */
    private void setPatientTextEmoji(ChatItem chatItem) {
        CharSequence charSequence = MoonUtils.makeSpannableStringTags(
                XSLApplicationLike.getInstance(),
                chatItem.getText(),
                0.6f,
                0);
        chatItem.setSpannableText(charSequence);
    }

    private void initData() {
        Util.closeKeyboard(context, chatList);

        // patient arrives from go as a Parcelable. If it is missing, patientId, patientName and
        // the validate status stay null.
        patient = getIntent().getParcelableExtra("patient");
        if (patient != null) {
            Log.d(TAG, "initData: " + patient.getMedicalRecordUID());
            patientId = patient.getId();
            patientName = patient.getPatientName();
            patientValidateStatus = patient.getValidateStatus();
        }

        if (StringUtils.isNotBlank(patientName)) {
            topBarView.setTitle(patientName);
        }

        followupChatMoreItems = FollowupChatMoreItem.getFollowupChatMoreItems();

        followupChatMoreAdapter = new FollowupChatMoreAdapter(context, followupChatMoreItems);

        // The more menu is laid out as a four-column grid.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(followupChatMoreAdapter);

        chatAdapter = new FollowupChatAdapter(this);
        // The adapter gets the patient id before it is attached to the list.
        chatAdapter.setPatientId(patientId);
        chatList.setAdapter(chatAdapter);
        chatList.closeFooter();
        chatList.setCacheColorHint(0);
        chatList.setPullLoadEnable(true);

        // The Handler is created on the thread running initData, so messages from the upload
        // services are handled on that thread.
        chatListHandler = new AddImage2ChatListHandler(this);
    }

    private String getMedicalRecordUID(FollowupPatient patient) {

        String medicalRecordUID = patient.getMedicalRecordUID();

        // 本地没有该病历或病历已删除时，视为未关联病历
        if (StringUtils.isNotBlank(medicalRecordUID)) {
            MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUID);
            if (record == null || "0".equals(record.getStatus())) {
                medicalRecordUID = "";
            }
        }
        Log.d(TAG, "getMedicalRecordUID: " + medicalRecordUID);
        return medicalRecordUID;
    }

    private void initView() {
        setContentView(R.layout.followup_chat_screen);
        initTitleBar();
        setFollowupBar = findViewById(R.id.followup_settings);
        chatList = (XListView) findViewById(R.id.access_list);
        sendButton = (Button) findViewById(R.id.btnSend);
        // The send button starts in its grey idle colour; setSendButtonStatus changes it as the
        // text changes.
        sendButton.setBackgroundColor(getResources().getColor(R.color.CECFCF));
        editBar = (EditText) findViewById(R.id.editContent);
        // 聊天界面 输入框 单行 ==> 多行
        editBar.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editBar.setSingleLine(false);
        // The input box grows to at most five lines.
        editBar.setMaxLines(5);

        bottomMenuBar = (LinearLayout) findViewById(R.id.more_area);
        moreOperation = (Button) findViewById(R.id.more_operation);
        complaintButton = (ImageView) findViewById(R.id.complaint_button);
        record_button = (ImageView) findViewById(R.id.record_button);
        closeBanner = (ImageView) findViewById(R.id.closeBanner);
        recordProgressbar = (ProgressBar) findViewById(R.id.record_progressbar);
        // Hidden at start; it doubles as the busy flag for the record button.
        recordProgressbar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.followup_chat_more_area);
        sendVoice = (ImageView) findViewById(R.id.followup_chat_send_voice);
        record = (AudioRecorderButton) findViewById(R.id.btnRecord);
        saveImage = (TextView) findViewById(R.id.save_image);
        followupVoiceTipLayout = findViewById(R.id.followup_voice_tip);
        followupVoiceTipBtn = findViewById(R.id.followup_voice_tip_btn);
        followupVoiceTipImg = findViewById(R.id.followup_voice_tip_img);
        followupVoiceTipTv = findViewById(R.id.followup_voice_tip_tv);
        // Shows or hides the more menu according to the stored preference.
        initBottomMenuBar();
    }

    /**
     * Shows the overlay guide once per user and marks it done. It logs the page view with a source
     * label chosen from the source_page extra: the medical record detail page, the follow-up
     * patient list, or empty for any other caller.
     */
    private void showGuide() {
        if (UserGuidanceHelper.neverByUser("ChatPage")) {
            DialogUtil.showChatPageGuide(FollowupChatActivity.this);
            UserGuidanceHelper.markAsDoneByUser("ChatPage");

            MedChartDataAnalyzer.trackPageView("浮层引导页",
                    MedicalRecordDetailActivity.class.getSimpleName().equals(getSourcePage()) ?
                    "病历详情页" : PatientsFragment.class.getSimpleName().equals(getSourcePage()) ?
                    "随访患者列表页" : "",
                    "医患对话页");
        }
    }

    /**
     * Also called from onCancel of the select callback to restore the normal bar. The view is
     * looked up only the first time, but the click listener is set on every call, which replaces
     * the cancel-mode listener.
     */
    private void initTitleBar() {
        if (topBarView == null) {
            topBarView = (TopBarView) findViewById(R.id.followup_chat_top_bar);
        }
        topBarView.setRightImageBackground(R.drawable.title_bar_followup_patient_detail_btn);
        topBarView.setLeftIcon(R.drawable.common_navigate_back_btn);
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void leftClick() {
                goBack(context);
            }

            @Override
            public void rightClick() {
                // The right button opens the patient's detail page and records two tracking
                // events.
                FollowupPatientActivity.go(context, patient, false);

                trackPatientDetail(patient);
                MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>() {{
                    put("page", "患者详情页");
                    put("patient_id", patient.getId());
                }});
            }
        });
    }

    /**
     * Starts the more menu hidden once the user has closed it through moreOperation, which stores
     * that choice.
     */
    private void initBottomMenuBar() {
        // 一次点击关闭按钮，之后不展示
        if (MySharedPreferences.hasConsciousOffMenu()) {
            bottomMenuBar.setVisibility(View.GONE);
        } else {
            bottomMenuBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires every view and adapter callback. It runs after initData because it uses chatAdapter
     * and followupChatMoreAdapter.
     */
    private void initListener() {
        record_button.setOnClickListener(view -> {
            // A visible progress bar means a lookup is already running, so further taps are
            // ignored until the bar is hidden.
            if (View.GONE == recordProgressbar.getVisibility()) {
                getPatientAttributeTask(GET_PATIENT_ATTRIBUTE_MEDICAL_RECORD_UID);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        complaintButton.setOnClickListener(view -> {
            MedChartDataAnalyzer.trackClick(new HashMap<String, Object>() {{
                put("page", "随访页");
                put("description", "投诉按钮");
            }});

            FeedbackWebViewActivity.goFeedback(FollowupChatActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The adapter drives image selection mode through these callbacks. onSelect swaps the top
        // bar for a cancel bar and shows the save button, onCancel restores the bar, and onCheck
        // recolours the save button as images are ticked.
        chatAdapter.setSelectCallback(new FollowupChatAdapter.SelectCallback() {
            @Override
            public void onSelect() {
                topBarView.setRightImageViewVisible(false);
                topBarView.setLeftIConInvisible(false, XSLApplicationLike.getInstance());
                topBarView.setLeftText(getString(R.string.common_cancel));
                topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
                    @Override
                    public void leftClick() {
                        chatAdapter.cancelSelect();
                    }

                    @Override
                    public void rightClick() {

                    }
                });
                chatAdapter.notifyDataSetChanged();
                showSaveButton();
            }

            @Override
            public void onCancel() {
                chatAdapter.notifyDataSetChanged();
                initTitleBar();
                saveImage.setVisibility(View.GONE);
            }

            @Override
            public void onCheck() {
                handleButtonStyle();
            }
        });

        // An empty selection does nothing. saveType 1 copies the images into the linked medical
        // record, saveType 0 saves them to the phone once storage permission is granted, and any
        // other value does nothing.
        saveImage.setOnClickListener(view -> {

            if (chatAdapter.getSelectImageUrlList().isEmpty()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            if (chatAdapter.getSaveType() == 1) {
                saveImagesToMedical();

            } else if (chatAdapter.getSaveType() == 0) {

                XPermissionUtils.checkAndRequestStoragePermission(FollowupChatActivity.this, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        saveImagesToPhone();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });

        // Needs network. If at least one solution is stored locally, the solution list opens;
        // otherwise the user goes straight to creating a default solution.
        setFollowupBar.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            addSubscription(
                    Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(FollowupDao.getInstance().loadFollowupSolutions().size());
                                subscriber.onCompleted();
                            }
                        }
                    }).compose(RxUtils.applySchedulers()).subscribe(count -> {
                        if (count > 0) {
                            FollowupSolutionListActivity.go(context, patientId, new SolutionInfo(), ACTIVITY_NAME, FollowupChatActivity.class.getSimpleName());
                            MedChartDataAnalyzer.trackPageView("随访方案页", "医患对话页浮层");
                        } else {
                            FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(FollowupChatActivity.this, "defaultSolution", patientId);
                        }
                    }, EmptyErrorHandler.getEmptyErrorHandler())
            );
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Every edit updates whether the send button or the more button is visible.
        editBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setSendButtonStatus(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(v -> {
            // getSendText trims the text and wraps it as JSON. The length limit is checked on that
            // JSON string, so the wrapper's own characters count toward
            // ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT.
            String content = getSendText();
            if(content.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT) {
                ToastWrapper.showText(String.format(getString(R.string.msg_info_length_limit), ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (StringUtils.isNotBlank(content)) {
                // Sending needs a logged-in user; otherwise the login dialog is shown and nothing
                // is sent.
                if( !UserSystemUtil.hasUserLogin() ) {
                    UserSystemUtil.showLoginDialog(FollowupChatActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                sendMessage(content, "");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        chatList.setXListViewListener(new XListView.IXListViewListener() {

            // Pulling down loads older messages. The spinner is stopped and nothing loads when the
            // user is not logged in, there is no network, or the list is empty.
            @Override
            public void onRefresh() {
                // 未登录
                if( !UserSystemUtil.hasUserLogin() ) {
                    chatList.stopRefresh();
                    return;
                }
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
                    chatList.stopRefresh();
                    return;
                }
                if (listData.isEmpty()) {
                    ToastWrapper.showText(getResources().getString(R.string.no_message_history));
                    chatList.stopRefresh();
                    return;
                }
                // listData is oldest first, so index 0 holds the earliest loaded message; its id
                // is the anchor for loading history.
                String lastId = listData.get(0).getMessageId();
                loadHistoryData(lastId);
            }

            @Override
            public void onLoadMore() {

            }
        });

        chatList.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动时关闭键盘
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    Util.closeKeyboard(context, chatList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Toggles the more menu. Closing an open menu stores that choice, so later visits start
        // with it hidden. Opening it also leaves voice mode: the recorder hides and the stashed
        // draft returns to the input box with the cursor at its end.
        moreOperation.setOnClickListener( v -> {
            if (bottomMenuBar.getVisibility() == View.VISIBLE) {
                bottomMenuBar.setVisibility(View.GONE);
                MySharedPreferences.saveConsciousOffMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                bottomMenuBar.setVisibility(View.VISIBLE);
                record.setVisibility(View.GONE);
                editBar.setText(inputString);
                sendVoice.setBackgroundResource(R.drawable.switch_send_voice_button);
                editBar.setSelection(inputString.length());
                Util.closeKeyboard(context, editBar);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 点击消息列表关闭键盘
        chatList.setOnTouchListener((v, event) -> {
            editBar.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editBar.getWindowToken(), 0);
            bottomMenuBar.setVisibility(View.GONE);
            // Returns false so the list still receives the touch for scrolling and clicks.
            return false;
        });

        // Closing the banner stores that choice for this patient only.
        closeBanner.setOnClickListener((v) -> {
            MySharedPreferences.setHideBannerForPatient(FollowupChatActivity.this, patientId);
            setFollowupBar.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        followupChatMoreAdapter.setOnItemClickListener(new FollowupChatMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every more-menu action needs login. The action is chosen by the item's type, not
                // its grid position, so reordering getFollowupChatMoreItems keeps each action tied
                // to its item.
                if( !UserSystemUtil.hasUserLogin() ) {
                    UserSystemUtil.showLoginDialog(FollowupChatActivity.this);
                    return;
                }
                FollowupChatMoreItem item = followupChatMoreItems.get(position);
                switch (item.getItemType()) {
                    case 1:
                        takePhoto();
                        break;
                    case 2:
                        // Opens the gallery for up to nine images, with no cropping and no
                        // compression by MediaX. The result returns to onActivityResult under
                        // request code 188.
                        MediaX.create(FollowupChatActivity.this)
                                .openGallery(MediaXMimeType.ofImage())
                                .imageSpanCount(4)
                                .selectionMode(2)
                                .previewImage(true)
                                .maxSelectNum(9)
                                .enableCrop(false)
                                .compress(false)
                                .synOrAsy(true)
                                .glideOverride(160, 160)
                                .minimumCompressSize(500)
                                .forResult(188);
                        break;

                    case 3:
                        // 快捷回复
                        MedChartDataAnalyzer.trackPageView("快捷回复页", "医患对话页");
                        QuickReplyPageActivity.go(FollowupChatActivity.this, "FollowupChat", CHAT_SPEEDY_REPLY);
                        break;
                    case 4:
                        // 随访时间短语
                        VisitsTimeActivity.go(FollowupChatActivity.this, REQUEST_CODE_VISITS_TIME);
                        break;
                    case 5:
                        // The education and form pickers receive the patient object with its id
                        // and name refreshed from this page's fields.
                        patient.setId(patientId);
                        patient.setPatientName(patientName);
                        FollowupPatientEducationListActivity.goPatientEducation(view.getContext(), FollowupResourcePreviewActivity.OperationType.Send,patient);
                        trackEducation();
                        break;
                    case 6:
                        patient.setId(patientId);
                        patient.setPatientName(patientName);
                        SelectFormActivity.go(view.getContext(), patient);
                        MedChartDataAnalyzer.trackPageView("量表列表页", "医患对话页");
                        break;
                    default:break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Switches between voice and keyboard input. Entering voice mode stashes the draft in
        // inputString and clears the box. Leaving voice mode restores the draft, focuses the box,
        // shows the keyboard and recomputes the send button.
        sendVoice.setOnClickListener(view -> {
                    if( !UserSystemUtil.hasUserLogin() ) {
                        UserSystemUtil.showLoginDialog(FollowupChatActivity.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    // 输入框状态
                    if (View.GONE == record.getVisibility()) {
                        record.setVisibility(View.VISIBLE);
                        bottomMenuBar.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        moreOperation.setVisibility(View.VISIBLE);
                        sendVoice.setBackgroundResource(R.drawable.switch_keyboard_button);
                        Util.closeKeyboard(context, editBar);
                        inputString = editBar.getText().toString();
                        editBar.setText("");
                    }else {
                        bottomMenuBar.setVisibility(View.GONE);
                        record.setVisibility(View.GONE);
                        editBar.requestFocus();
                        editBar.setText(inputString);
                        sendVoice.setBackgroundResource(R.drawable.switch_send_voice_button);
                        editBar.setSelection(inputString.length());
                        Util.showKeyboard(context);
                        setSendButtonStatus(editBar.getText().toString());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
        );

        // When a recording finishes, the file goes to UploadVoiceService with the same kind of
        // Messenger as image uploads, and the record button is enabled again.
        record.setAudioFinishRecorderListener(this, (filePath) -> {
            Intent intent = new Intent(FollowupChatActivity.this, UploadVoiceService.class);
            intent.putExtra("messenger", new Messenger(chatListHandler));
            intent.putExtra("patientId", patientId);
            intent.putExtra("path", filePath);
            startService(intent);
            record.setEnabled(true);
        });

        // Tapping the input box, or giving it focus, hides the more menu.
        editBar.setOnClickListener(v -> {
            bottomMenuBar.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        editBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottomMenuBar.setVisibility(View.GONE);
                }
            }
        });
        // The play-mode tip shows while audio plays. When playback stops, the tip hides only if no
        // timed tip from showTip is still counting down.
        chatAdapter.setOnVoiceStatusListener(new FollowupChatAdapter.onVoiceStatusListener() {
            @Override
            public void onPlayStatusChange(boolean isPlaying) {
                if (isPlaying){
                    followupVoiceTipLayout.setVisibility(View.VISIBLE);
                }else {
                    if (!isCheckShowTime){
                        followupVoiceTipLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPlayModeChange(boolean isNormalAudioMode) {
                followupVoiceTipImg.setImageResource(isNormalAudioMode ? R.drawable.audio_play_horn : R.drawable.audio_play_ear);
                followupVoiceTipTv.setText(isNormalAudioMode ? R.string.followup_audio_tip_horn : R.string.followup_audio_tip_ear);
            }

            @Override
            public void showTip() {
                // Each call moves the deadline to two seconds from now. A running check chain
                // picks up the later deadline instead of a second chain being started.
                showTime4AudioPlay = System.currentTimeMillis() + AUDIO_PLAY_MODE_SHOWTIME;
                if (!isCheckShowTime) {
                    showTip4Voice();
                }
            }
        });
        followupVoiceTipBtn.setOnClickListener(view -> {
                    followupVoiceTipLayout.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
        );
    }

    /**
     * Looks in the local store first for messages older than messageId. Only when none are cached
     * does it ask the server with operate "less" and a page size of 20. Rows that are found are
     * put in front of the list by refreshHistoricalData, which also stops the pull spinner.
     */
    private void loadHistoryData(String messageId) {
        addSubscription(Observable.create(subscriber -> {

            FollowupChatMessageObj messageObj = FollowupDao.getInstance()
                    .loadMessagesByPatientId(patientId, messageId);

            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(messageObj);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageObj -> {
                    if (null != messageObj && null != ((FollowupChatMessageObj) messageObj).getMessageBody()
                            && ((FollowupChatMessageObj) messageObj).getMessageBody().size() > 0) {
                        refreshHistoricalData(((FollowupChatMessageObj) messageObj).getMessageBody());
                    } else {
                        loadNetData("less", messageId, "20");
                    }
                }, (throwable -> {

                }))
        );
    }

    /**
     * Opens the capture screen; the file name returns to onActivityResult under CHAT_TAKE_PHOTO.
     */
    private void takePhoto() {
        Intent it = new Intent(FollowupChatActivity.this, FollowupChatCaptureActivity.class);
        startActivityForResult(it, CHAT_TAKE_PHOTO);
    }

    /**
     * 语音播放模式提示的显示截止时间
     */
    private long showTime4AudioPlay;
    /**
     * True while a showTip4Voice check is scheduled. It keeps a second chain from starting and
     * keeps onPlayStatusChange from hiding the tip early.
     */
    private boolean isCheckShowTime;
    /**
     * How long the play-mode tip stays up after each showTip call, in milliseconds.
     */
    public static final long AUDIO_PLAY_MODE_SHOWTIME = 2 * 1000L;
    /**
     * Keeps the play-mode tip visible until showTime4AudioPlay and rechecks itself after the time
     * remaining. Called at t with a deadline of t+2000, it shows the tip and reposts itself for
     * 2000 ms; if showTip ran again at t+1500, the recheck finds 1500 ms left and reposts. After
     * the deadline it hides the tip unless audio is still playing.
     */
    private synchronized void showTip4Voice() {
        long timeSpent = showTime4AudioPlay - System.currentTimeMillis();
        if (timeSpent <= 0){
            if (!AudioPlayer.getInstance().isPlaying()){
                followupVoiceTipLayout.setVisibility(View.GONE);
            }
            isCheckShowTime = false;
        }else {
            followupVoiceTipLayout.setVisibility(View.VISIBLE);
            followupVoiceTipImg.setImageResource(MySharedPreferences.isNormalAudioPlayMode(this) ? R.drawable.audio_play_horn : R.drawable.audio_play_ear);
            followupVoiceTipTv.setText(MySharedPreferences.isNormalAudioPlayMode(this) ?R.string.followup_audio_tip_horn : R.string.followup_audio_tip_ear);
            isCheckShowTime = true;
            followupVoiceTipLayout.postDelayed(() -> showTip4Voice(), timeSpent);
        }
    }

    /**
     * Grey when no image is selected, green once at least one image is selected.
     */
    private void handleButtonStyle() {
        if (chatAdapter.getSelectImageUrlList().isEmpty()){
            saveImage.setBackgroundColor(getResources().getColor(R.color.gray));
        }else {
            saveImage.setBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Loads each selected URL synchronously through ImageLoader and passes every non-null bitmap
     * to saveImageToAlbum. The success toast and leaving selection mode follow the loop whatever
     * the result for each image, since saveImageToAlbum only logs that result.
     */
    final void saveImagesToPhone() {
        ProgressDialogWrapper.showLoading(this);
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Iterator<Map.Entry<String, String>> iterator = chatAdapter.getSelectImageUrlList().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> bookItem = iterator.next();
                    String url = bookItem.getValue();
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
                    if (bitmap != null) {
                        saveImageToAlbum(bitmap);
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }

            }
        }).compose(RxUtils.applySchedulers()).subscribe(aBoolean -> {
            // 保存成功
            ProgressDialogWrapper.dismissLoading();
            ToastWrapper.showText(R.string.save_success);
            chatAdapter.cancelSelect();
        }, throwable -> {
            ProgressDialogWrapper.dismissLoading();
        });

    }

    /**
     * 保存图片到相册
     */
    private void saveImageToAlbum(Bitmap bitmap) {
        // Success or failure for each image is only logged; the caller is not told.
        BaseImageUtil.saveImageUp29(FollowupChatActivity.this, bitmap, new BaseImageUtil.SaveImgCallBack() {
            @Override
            public void success() {
                LogUtil.i("保存成功");
            }

            @Override
            public void fail() {
                LogUtil.e("保存失败");
            }
        });
    }

    /**
     * Collects a local file path for each selected image: the image loader's disk-cache file when
     * it exists, otherwise a fresh download written to the cache directory. It then leaves
     * selection mode and opens the record detail page with those paths for the patient's current
     * record UID.
     */
    private void saveImagesToMedical() {
        ProgressDialogWrapper.showLoading(this);
        // Filled inside the observable and read again in onNext, which uses this same list object.
        ArrayList<String> images = new ArrayList<>();
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                Iterator<Map.Entry<String, String>> iterator = chatAdapter.getSelectImageUrlList().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> bookItem = iterator.next();
                    String url = bookItem.getValue();
                    String cache = XSLImageLoader.getInstance().getCachePathFromDisk(url);
                    if (FileUtils.fileExists(cache)) {
                        images.add(cache);
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
                        // The fallback file name is the current millisecond count plus ".jpg",
                        // written into the cache directory.
                        String path = System.currentTimeMillis() + ".jpg";
                        ImageUtil.saveBitmapToFile(bitmap, IOUtils.getCacheDir() + File.separator, path);
                        images.add(IOUtils.getCacheDir() + File.separator + path);
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(images);
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.applySchedulers()).subscribe(o -> {
            ProgressDialogWrapper.dismissLoading();
            chatAdapter.cancelSelect();
            MedicalRecordDetailActivity.go(FollowupChatActivity.this, getMedicalRecordUID(patient), images);
        }, throwable -> {
            ProgressDialogWrapper.dismissLoading();
        });


    }

    /**
     * Labels the save button for the adapter's save type, 0 for the phone and 1 for the medical
     * record; any other value keeps the previous label. It also hides the more menu.
     */
    private void showSaveButton() {

        switch (chatAdapter.getSaveType()) {
            case 0:
                saveImage.setText(getString(R.string.save_image_to_phone));
                break;
            case 1:
                saveImage.setText(getString(R.string.save_image_to_medical));
                break;
            default:
                break;
        }
        handleButtonStyle();
        bottomMenuBar.setVisibility(View.GONE);
        saveImage.setVisibility(View.VISIBLE);
    }

    /**
     * Text that is not blank shows the send button in its active colour and hides the more button.
     * Blank text, including whitespace only, does the reverse.
     */
    private void setSendButtonStatus(String content) {
        if (StringUtils.isNotBlank(content)) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setBackgroundColor(getResources().getColor(R.color.baseline));
            moreOperation.setVisibility(View.GONE);
        } else {
            sendButton.setBackgroundColor(getResources().getColor(R.color.CECFCF));
            sendButton.setVisibility(View.GONE);
            moreOperation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the chat was opened from the contact edit page and there is no active linked record
     * (none, or a status other than "1"), the main tab at index 1 opens before this page finishes.
     * Any other caller just finishes.
     */
    private void goBack(Context context) {
        if (FollowupEditPatientContactActivity.class.getSimpleName().equals(getSourcePage())) {
            MedicalRecord record = chatAdapter.getMedicalRecord();
            if (record == null || !"1".equals(record.getStatus())) {
                MainTabActivity.navigateToMainTab(context, 1, new JSONObject());
            }
        }
        finish();
    }

    private String getSourcePage() {
        return getIntent().getStringExtra("source_page");
    }

    private MedicalRecord getLocalRecord(String medicalRecordUID) {
        return MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUID);
    }

    /**
     * Checks only the network; the send button checks login before it calls here.
     */
    private void sendMessage(String content, String audioFile) {
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        }
        sendMsgFromAppTask(patientId, content, audioFile);
    }

    /**
     * Builds the message body for a shared resource: a Link with its name, URL, id, content type
     * and form fields, wrapped in ChatLeaveMessageContent and serialized with fastjson. The
     * resource extra must be present; onCreate checks for it before calling.
     */
    public String getLinkContent() {
        FollowupResource resource = getFollowupResource();
        Link link = new Link();
        link.setTitle(resource.getResourceName());
        link.setUrl(resource.getLink());
        link.setId(String.valueOf(resource.getId()));
        link.setWechartMsgType(resource.getContentType());
        link.setFormType(resource.getFormType());
        link.setFormId(resource.getFormId());

        ChatLeaveMessageContent chatLeaveMessageContent = new ChatLeaveMessageContent();
        chatLeaveMessageContent.setLink(link);
        return JSON.toJSONString(chatLeaveMessageContent);
    }

    private FollowupResource getFollowupResource() {
        return (FollowupResource) getIntent().getParcelableExtra("resource");
    }

    /**
     * Wraps the trimmed input text in FollowupLastMessage and returns it as JSON. This is the
     * content that handleMessage later stores for the local echo.
     */
    private String getSendText() {
        FollowupLastMessage followupLastMessage = new FollowupLastMessage();
        followupLastMessage.setContent(editBar.getText().toString().trim());
        return JSON.toJSONString(followupLastMessage);
    }

    /**
     * Shows the sending dialog and posts the message. A failed request is retried up to two more
     * times, three attempts at most. On success the returned message id is used to echo the
     * message locally; on failure the error's message is shown, or a fixed fallback when it has
     * none.
     */
    private void sendMsgFromAppTask(String patientGroupId, String content, String audioFile) {
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING,
                getString(R.string.tip_message_sending));
        addSubscription(MedChartHttpClient.getServiceInstance()
                .sendMsgFromApp(getSendMessageBody(patientGroupId, content))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .retry(2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String messageId) -> {
                    ProgressDialogWrapper.dismissLoading();
                    handleMessage(messageId, content);
                    // Scrolls to what is the last row right now. The echoed row is added
                    // asynchronously by refreshNewData, which scrolls again when it arrives.
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }, (e) -> {
                    e.printStackTrace();
                    ProgressDialogWrapper.dismissLoading();
                    String errorMsg = e.getMessage();
                    showToast(TextUtils.isEmpty(errorMsg) ? "发送失败，请稍后重试" : errorMsg);
                }));
    }

    /**
     * Request body: content as the hex string of its UTF-8 bytes, the patient group id, and a
     * fresh UUID as messageUid. If anything throws, the exception is printed and the map is
     * returned with whatever entries were already put.
     */
    private HashMap<String, String> getSendMessageBody(String patientGroupId, String content) {
        HashMap<String, String> parameter = new HashMap<>();
        try {
            String txtHex = StringUtils.parseByte2HexStr(content.getBytes("utf-8"));
            String messageUid = SystemUtils.generateUUID();
            parameter.put("content", txtHex);
            parameter.put("patientGroupId", patientGroupId);
            parameter.put("messageUid", messageUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameter;
    }

    /**
     * Builds a local record of the message just sent, marked as coming from the doctor, with the
     * server's id, the current user and the current time. It then appends the record to the list,
     * clears the input box and caches it.
     */
    private void handleMessage(String messageId, String content) {
        FollowupChatMessageObj messageObj = new FollowupChatMessageObj();
        messageObj.setPatientId(patientId);

        FollowupChatMessageResult messageResult = new FollowupChatMessageResult();
        messageResult.setContent(content);
        messageResult.setId(messageId);
        messageResult.setFromUserType("doctor");
        messageResult.setFromSource(getString(R.string.app_name));
        messageResult.setFromUser(UserSystemUtil.getCurrentUserId());
        messageResult.setFromUserName(UserSystemUtil.getFullName());
        String currentTime = TimeUtil.getCurrentFullTime();
        messageResult.setCreateTime(currentTime);
        messageObj.setMessageBody(Arrays.asList(messageResult));

        refreshNewData(messageResult);
        editBar.setText(StringUtils.EMPTY_STRING);

        cachePatientChatMessage(messageObj);
    }

    /**
     * Logged-out users get FollowupChatMessageObj.forDemo() instead of a server call. Otherwise
     * the request is retried up to two more times, and a final failure stops the pull spinner and
     * shows a load error.
     */
    private void getFollowupMessageTask(String patientId, String operate, String lastId, String pageSize) {
        if( !UserSystemUtil.hasUserLogin() ) {
            handleHttpResult(FollowupChatMessageObj.forDemo(), operate);
            return;
        }
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getFollowupMessage(getRequestBody(patientId, operate, lastId, pageSize))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(2)
                .subscribe(o -> handleHttpResult(o, operate), (e) -> {
                    chatList.stopRefresh();
                    showToast(getString(R.string.load_error));
                }));
    }

    private HashMap<String, String> getRequestBody(String patientId, String operate, String lastId, String pageSize) {
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("patientId", patientId);
        requestBody.put("operate", operate);
        requestBody.put("pageSize", pageSize);
        requestBody.put("lastId", lastId);

        return requestBody;
    }

    /**
     * Every server page is cached first. It is then put in front of the list when refreshKey
     * contains "less", or replaces the list otherwise.
     */
    private void handleHttpResult(FollowupChatMessageObj followupChatMessageObj, String refreshKey) {
        List<FollowupChatMessageResult> messageBody = followupChatMessageObj.getMessageBody();
        cachePatientChatMessage(followupChatMessageObj);
        if (refreshKey.contains("less")) {
            refreshHistoricalData(messageBody);
        } else {
            refreshNewData(messageBody);
        }
    }

    /**
     * Parses a whole page and converts emoji off the main thread, then replaces listData and
     * scrolls to the end. An empty page returns early, so the cached rows stay instead of being
     * wiped.
     */
    private void refreshNewData(List<FollowupChatMessageResult> messageResults) {
        addSubscription(Observable.create((Observable.OnSubscribe<ArrayList<ChatItem>>) subscriber -> {
            ArrayList<ChatItem> chatItems = parseToChatItemList(messageResults);

            transformEmoji(chatItems);

            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(chatItems);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newChatItems -> {
                    if (newChatItems.isEmpty()) {
                        return;
                    }
                    listData.clear();
                    listData.addAll(newChatItems);
                    chatAdapter.refresh(listData);
                    chatList.setSelection(chatAdapter.getCount() - 1);

                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    /**
     * Puts older messages in front of the current rows; 20 older rows and 15 current rows give a
     * new 35-row list with the older ones first. Duplicates are removed only within the incoming
     * page, by ChatItem equality, not against rows already shown.
     */
    private void refreshHistoricalData(List<FollowupChatMessageResult> messageResults) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Iterable<ChatItem>>() {
            @Override
            public void call(Subscriber<? super Iterable<ChatItem>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    ArrayList<ChatItem> hisChatList = parseToChatItemList(messageResults);
                    transformEmoji(hisChatList);
                    // Iterables.concat gives a lazy view over both lists; it is copied into a real
                    // list on the main thread in onNext.
                    Iterable<ChatItem> tempChatItems = Iterables.concat(hisChatList, listData);

                    subscriber.onNext(tempChatItems);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatItemIterable -> {
                    // A new list object replaces listData. The adapter then receives it and the
                    // pull spinner stops.
                    listData = Lists.newArrayList(chatItemIterable);
                    chatAdapter.refresh(listData);
                    chatList.stopRefresh();
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    /**
     * Only rows of type 1 get spannable text; all other rows keep plain text.
     */
    private void transformEmoji(ArrayList<ChatItem> chatItems) {
        for (int i = 0; i < chatItems.size(); i++) {
            ChatItem chatItem = chatItems.get(i);
            // 如果是患者文字
            if (chatItem.getType() == 1) {
                setPatientTextEmoji(chatItem);
            }
        }
    }

    /**
     * Messages that map to no row are dropped. A row equal to one already collected is skipped, so
     * a page that holds the same message twice yields one row.
     */
    private ArrayList<ChatItem> parseToChatItemList(List<FollowupChatMessageResult> messageResults) {
        ArrayList<ChatItem> chatItems = new ArrayList<>();
        for (FollowupChatMessageResult messageResult : messageResults) {
            ChatItem item = parseToChatItem(messageResult);
            if (null != item && !chatItems.contains(item)) {
                chatItems.add(item);
            }
        }

        return chatItems;
    }

    /**
     * Copies the common fields plus only the extras that apply: audio URLs for types 3 and 6, and
     * medication for type 13. The text prefers the link title over the message text. Every row,
     * whichever side sent it, gets the patient's current head image URL.
     */
    private ChatItem buildChatItem(FollowupChatMessageResult messageResult, int type) {
        ChatItem chatItem = new ChatItem();
        chatItem.setType(type);
        chatItem.setTime(messageResult.getCreateTime());
        chatItem.setName(messageResult.getFromUserName());
        chatItem.setMessageId(messageResult.getId());
        chatItem.setPatientId(patientId);

        chatItem.setIcon(patient.getHeadImgUrl());

        if (StringUtils.isNotBlank(messageResult.getLinkTitle())) {
            chatItem.setText(messageResult.getLinkTitle());
        } else {
            chatItem.setText(messageResult.getTxt());
        }

        if (3 == type || 6 == type) {
            chatItem.setIsPlaying(false);
            chatItem.setAudio(messageResult.getAudioUrl());
            chatItem.setOriginalAudio(messageResult.getOriginalAudioUrl());
        }

        chatItem.setLink(messageResult.getLinkUrl());
        chatItem.setImage(messageResult.getImageUrl());
        chatItem.setLinkImage(messageResult.getLinkImageUrl());
        if (13 == type) {
            chatItem.setMedicationResult(messageResult.getMedication());
        }
        return chatItem;
    }

    /**
     * Picks the row type by checking fields in a fixed order, and the first match wins. A
     * non-blank message field gives a tip row of type 0 with nothing else copied. Patient messages
     * that match none of the patient checks fall through to the shared checks, so a patient
     * message carrying only medication still becomes type 13. Returns null when nothing matches.
     */
    private ChatItem parseToChatItem(FollowupChatMessageResult messageResult) {

        String tips = messageResult.getMessage();
        if (StringUtils.isNotBlank(tips)) {
            ChatItem chatItem = new ChatItem();
            chatItem.setType(0);
            chatItem.setTime(messageResult.getCreateTime());
            chatItem.setTips(tips);
            chatItem.setMessageId(messageResult.getId());
            return chatItem;
        }

        String linkTitle = messageResult.getLinkTitle();
        String linkUrl = messageResult.getLinkUrl();
        String txt = messageResult.getTxt();
        String imageUrl = messageResult.getImageUrl();
        String audioUrl = messageResult.getAudioUrl();
        // Needs a non-null fromUserType, and the test is contains rather than equals.
        if (messageResult.getFromUserType().contains("patient")) {
            int wechartMsgType = messageResult.getWechartMsgType();
            String linkFormType = messageResult.getLinkFormType();

            // A link title with wechartMsgType 4 gives type 12 even when there is no link URL.
            if (StringUtils.isNotBlank(linkTitle) && 4 == wechartMsgType) {
                return buildChatItem(messageResult, 12);
            }

            // A patient link with both title and URL, wechartMsgType 1 and form type "APRICOT"
            // gives type 10. The same message with any other form type gives 7.
            if (StringUtils.isNotBlank(linkTitle) && StringUtils.isNotBlank(linkUrl) && wechartMsgType == 1) {
                return buildChatItem(messageResult, FORM_TYPE_APRICOT.equalsIgnoreCase(linkFormType) ? 10 : 7);
            }
            if (StringUtils.isNotBlank(linkTitle) && StringUtils.isNotBlank(linkUrl)) {
                // 链接
                return buildChatItem(messageResult, 7);
            }
            if( StringUtils.isNotBlank(txt)) {
                return buildChatItem(messageResult, 1);
            }
            if (StringUtils.isNotBlank(imageUrl)) {
                return buildChatItem(messageResult, 2);
            }
            if (StringUtils.isNotBlank(audioUrl)) {
                return buildChatItem(messageResult, 3);
            }
        }

        // For other senders, and for patient messages that fell through, a link with title and URL
        // gives 11 when isApricotForm holds, otherwise 8.
        if (StringUtils.isNotBlank(linkTitle) && StringUtils.isNotBlank(linkUrl)) {
            return buildChatItem(messageResult, isApricotForm(messageResult) ? 11 : 8);
        }

        if (StringUtils.isNotBlank(txt)) {
            return buildChatItem(messageResult, 4);
        }

        if (StringUtils.isNotBlank(imageUrl)) {
            return buildChatItem(messageResult, 5);
        }

        if (StringUtils.isNotBlank(audioUrl)) {
            return buildChatItem(messageResult, 6);
        }

        // 用药记录
        if (null != messageResult.getMedication()) {
            return buildChatItem(messageResult, 13);
        }
        return null;
    }

    /**
     * On a worker thread, calls removeFollowupMessage and then insertFollowupChatMessage for the
     * same object, in that order. Used both for server pages and for locally echoed sends.
     */
    private void cachePatientChatMessage(FollowupChatMessageObj followupChatMessageObj) {
        RxUtils.runOnWorkThread(() -> {
            FollowupDao.getInstance().removeFollowupMessage(followupChatMessageObj);
            FollowupDao.getInstance().insertFollowupChatMessage(followupChatMessageObj);
            return null;
        });
    }

    /**
     * Fetches the given patient attribute fields. The medical-record mode shows the progress bar
     * and continues in handlePatientAttributeResult; the other mode updates every row's head image
     * and the solution banner. In both modes the bar is hidden when the request ends, and errors
     * are otherwise ignored.
     */
    private void getPatientAttributeTask(String fields) {
        if (GET_PATIENT_ATTRIBUTE_MEDICAL_RECORD_UID.equals(fields)) {
            recordProgressbar.setVisibility(View.VISIBLE);
        }
        addSubscription(
                MedChartHttpClient.getServiceInstance()
                        .getPatientAttribute(patientId, fields)
                        .subscribeOn(Schedulers.computation()).lift(new MedChartHttpResponseOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((FollowupPatientAttribute patientAttribute) -> {
                                    recordProgressbar.setVisibility(View.GONE);
                                    if (GET_PATIENT_ATTRIBUTE_MEDICAL_RECORD_UID.equals(fields)) {
                                        medicalRecordUID = patientAttribute.getMedicalRecordUID();
                                        handlePatientAttributeResult(medicalRecordUID);
                                    } else {
                                        setPatientHeadImage(patientAttribute.getPatientHeadImg());
                                        setFollowupSolutionBanner(patientAttribute.getSolutionUID());
                                    }
                                }
                                , throwable -> {
                                    recordProgressbar.setVisibility(View.GONE);
                                }
                        )
        );
    }

    /**
     * Writes the URL onto every loaded row and onto patient, so rows that buildChatItem creates
     * later also get it.
     */
    private void setPatientHeadImage(String url) {
        for (ChatItem item : listData) {
            item.setIcon(url);
        }
        patient.setHeadImgUrl(url);
        chatAdapter.refresh(listData);
    }

    /**
     * Decides where the record button leads. No UID, or a local record with status "0", asks the
     * user to link a record. Any other local record opens its detail page, and a UID with no local
     * copy is downloaded first when there is network.
     */
    private void handlePatientAttributeResult(String medicalRecordUID) {
        if (StringUtils.isBlank(medicalRecordUID)) {
            showLinkRecordDialog();
        } else {
            addSubscription(Observable.create(subscriber -> {
                MedicalRecord medicalRecord = getLocalRecord(medicalRecordUID);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(medicalRecord);
                    subscriber.onCompleted();
                }
            }).compose(RxUtils.applySchedulers()).subscribe(record -> {
                if (null != record) {
                    if ("0".equals(((MedicalRecord) record).getStatus())) {
                        showLinkRecordDialog();
                    } else {
                        MedicalRecordDetailActivity.go(context, medicalRecordUID, true, "医患对话页");
                    }
                } else {
                    if (NetworkUtils.noNetworkConnection()) {
                        ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
                        return;
                    }
                    downloadRecord(medicalRecordUID);
                }
            }));
        }
    }

    /**
     * Fetches the record text and saves and parses it into the local store. It then opens the
     * detail page if hasLocalRecord finds an active record, or shows a download failure otherwise.
     * The progress bar is hidden on completion or on error.
     */
    private void downloadRecord(String medicalRecordUID) {
        recordProgressbar.setVisibility(View.VISIBLE);
        addSubscription(Observable.create(subscriber -> {
                    String s = HttpServese.getMedicalRecord(medicalRecordUID);
                    MedicalRecordRepositories.getInstance().saveAndParse(s);

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(s);
                        subscriber.onCompleted();
                    }
                }
        ).compose(RxUtils.applySchedulers()).subscribe((s) -> {

            // hasLocalRecord prefers a record the adapter already holds. Only when the adapter
            // holds none does it read the store for medicalRecordUID, the field set by
            // getPatientAttributeTask.
            if (hasLocalRecord()) {
                MedicalRecordDetailActivity.go(context, medicalRecordUID, true, "医患对话页");
            } else {
                ToastWrapper.showText(context.getString(R.string.download_record_fail));
            }
        }, throwable -> {
            recordProgressbar.setVisibility(View.GONE);
            ToastWrapper.showText(context.getString(R.string.download_record_fail));
        }, () -> recordProgressbar.setVisibility(View.GONE)));
    }

    /**
     * Asks the user to link a medical record. Confirming with network opens LinkRecordActivity
     * with a new FollowupPatient that carries only the id, name and validate status; cancelling
     * does nothing.
     */
    private void showLinkRecordDialog() {
        DialogUtil.showCommonDialog(context,
                "",
                context.getString(CommonDialogEnum.ASSOCIATION_OF_RECORD.getContent()),
                context.getString(CommonDialogEnum.ASSOCIATION_OF_RECORD.getCancelText()),
                context.getString(CommonDialogEnum.ASSOCIATION_OF_RECORD.getOKText()),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        if (NetworkUtils.noNetworkConnection()) {
                            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
                            return;
                        }

                        FollowupPatient patient = new FollowupPatient();
                        patient.setValidateStatus(patientValidateStatus);
                        patient.setId(patientId);
                        patient.setPatientName(patientName);

                        LinkRecordActivity.go(context, patient, FollowupChatActivity.class.getSimpleName());
                        MedChartDataAnalyzerHelper.trackLinkRecordPageView("医患对话页");
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
    }

    private String getLastMessageId() {
        for (int i = listData.size() - 1; i >= 0; i--) {
            ChatItem item = listData.get(i);
            String messageId = item.getMessageId();
            if (StringUtils.isNotBlank(messageId)) {
                return messageId;
            }
        }
        return "0";
    }

    /**
     * True only for a record whose status is "1". A record read from the store is also cached in
     * the adapter, even when it is null.
     */
    private boolean hasLocalRecord() {
        MedicalRecord record = chatAdapter.getMedicalRecord();
        if (record == null) {
            record = getLocalRecord(medicalRecordUID);
            chatAdapter.setMedicalRecord(record);
        }
        return null != record && "1".equals(record.getStatus());
    }

    /**
     * Same rule the patient branch applies inline: wechartMsgType 1 and the apricot form type,
     * ignoring case.
     */
    private boolean isApricotForm(FollowupChatMessageResult result) {
        return result.getWechartMsgType() == 1
            && FORM_TYPE_APRICOT.equalsIgnoreCase(result.getLinkFormType());
    }

    /**
     * Logs that patient education was opened from the chat; exceptions are printed and dropped.
     */
    private void trackEducation() {
        try {
            Map<String, Object> propertys = new HashMap();
            propertys.put("block", "随访");
            propertys.put("page", "患教页面");
            propertys.put("source", "医患对话页面");
            DataAnalysisManager.getInstance().track("medchart$soultion", propertys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs that the patient detail page was opened from the chat; exceptions are printed and
     * dropped.
     */
    private void trackPatientDetail(FollowupPatient patient) {
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("block", "随访");
            properties.put("page", "患者详情页");
            properties.put("patient_id", patient.getId());
            properties.put("patient_name", patient.getPatientName());
            DataAnalysisManager.getInstance().track("medchart$conversation", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers persistent-connection events here on the main thread. Type 51 carries a
     * new message, either already parsed or as a string to parse. Types 56 and 57 reload from the
     * server, and type 58 puts the event's value into the input box.
     */
    public void onEventMainThread(EventMessage.FollowupPersistentConnectionEventMessage message) {
        Object value;
        switch (message.getType()) {
            case 51:
                if (message.getValue() instanceof FollowupChatMessageResult) {
                    value = message.getValue();
                } else {
                    value = FollowupChatMessageResult.parse((String) message.getValue());
                }
                // patientId must be set. A message for another patient group is ignored here.
                if (patientId.equals(((FollowupChatMessageResult) value).getPatientGroupId())) {
                    refreshNewData((FollowupChatMessageResult) value);
                    cachePatientMessage((FollowupChatMessageResult) value);
                }
                break;

            case 56:
            case 57:
                loadData();
                break;

            case 58:
                editBar.setText(message.getValue().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Caches one live message on a new thread. It wraps the message in an object keyed by the
     * message's own patient group id, then removes and inserts it.
     */
    private void cachePatientMessage(FollowupChatMessageResult result) {
        new Thread(() -> {
            FollowupChatMessageObj messageObj = new FollowupChatMessageObj();
            messageObj.setPatientId(result.getPatientGroupId());
            List<FollowupChatMessageResult> results = new ArrayList<>();
            results.add(result);
            messageObj.setMessageBody(results);
            FollowupDao.getInstance().removeFollowupMessage(messageObj);

            FollowupDao.getInstance().insertFollowupChatMessage(messageObj);
        }).start();
    }

    /**
     * Appends one message unless an equal row is already shown, then scrolls to the end. Unlike
     * the page version, it does not replace the list.
     */
    private void refreshNewData(FollowupChatMessageResult messageResult) {
        addSubscription(Observable.create((Observable.OnSubscribe<ChatItem>)
                subscriber -> {

                    ChatItem item = parseToChatItem(messageResult);

                    // Only type 1 rows need the emoji spannable, the same rule transformEmoji
                    // applies.
                    if (item.getType() == 1) {
                        setPatientTextEmoji(item);
                    }

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(item);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (!listData.contains(item)) {
                        listData.add(item);
                        chatAdapter.refresh(listData);
                        chatList.setSelection(chatAdapter.getCount() - 1);
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    /**
     * Receives progress and result codes from the upload services. It holds the activity weakly,
     * so a message that arrives after the activity has been collected is ignored.
     */
    private static class AddImage2ChatListHandler extends Handler {
        WeakReference<FollowupChatActivity> mActivity;

        AddImage2ChatListHandler(FollowupChatActivity mActivity) {
            this.mActivity = new WeakReference<FollowupChatActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FollowupChatActivity activity = mActivity.get();
            if (null != activity) {
                // Codes sent back by the upload services: 100 and -1 show an error, 300 and 0 show
                // the sending dialog, and 200 and 1 reload the list from the local store. For 100
                // and -1, msg.obj is the reason (empty when none is known).
                switch (msg.what) {
                    case 100:
                        ProgressDialogWrapper.dismissLoading();
                        // msg.obj must be non-null. Its string form is the error shown, or the
                        // default failure text when that string is empty.
                        String errorMsg = msg.obj.toString();
                        ToastWrapper.showText(TextUtils.isEmpty(errorMsg) ? activity.getString(R.string.tip_message_send_fail) : errorMsg);
                        break;
                    case 300:
                    case 0:
                        ProgressDialogWrapper.showDialog(activity, StringUtils.EMPTY_STRING,
                                activity.getString(R.string.tip_message_sending));
                        break;
                    case 200:
                        ProgressDialogWrapper.dismissLoading();
                        // Reloading from the store also triggers a network refresh through
                        // loadData.
                        activity.loadLocalData();
                        break;
                    case -1:
                        // For codes -1 and 1, the loading dialog is dismissed only when arg1 is
                        // 1000; otherwise it stays up.
                        if (msg.arg1 == 1000) {
                            ProgressDialogWrapper.dismissLoading();
                        }
                        String errorMessage = msg.obj.toString();
                        ToastWrapper.showText(TextUtils.isEmpty(errorMessage) ? activity.getString(R.string.tip_message_send_fail) : errorMessage);
                        break;
                    case 1:
                        if (msg.arg1 == 1000) {
                            ProgressDialogWrapper.dismissLoading();
                        }
                        activity.loadLocalData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
