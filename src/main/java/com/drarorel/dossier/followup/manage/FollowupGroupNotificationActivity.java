/*
 * Lets the user compose one message for a set of patients, send it, and keep a local copy of what
 * was sent. The patient selection arrives through MemoryStore under KEY_GROUP_NOTIFICATION and
 * becomes patientIdList and a comma-separated line of names. Text goes to the server through
 * SendGroupMessageTask. On success, a FollowupGroupNotification built from the same message and
 * patients is inserted through FollowupDao, and then the history page opens. Photos and gallery
 * images go to UploadImageService with one service start per image, and the service reports back
 * through a Messenger to GroupNotificationImageHandler. Quick replies and visit times come back
 * through onActivityResult and only fill the editor.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FollowupChatCaptureActivity;
import com.drarorel.dossier.followup.UploadImageService;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.followup.quickreply.QuickReplyPageActivity;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.MemoryStore;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Group Notification send page
 * 群发信息页
 *
 */
public class FollowupGroupNotificationActivity extends BaseActivity {
    public static final String TRACK_GROUP_SEND_PAGE_VIEW_LIST = "群发通知页";
    public static final String TRACK_GROUP_SEND_PAGE_VIEW_PATIENT_LIST = "全部患者页";
    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult.
     * The gallery uses 188 and the visit-time page uses 3, written as literals rather than
     * constants.
     */
    public static final int GROUP_NOTIFICATION_CAPTURE = 0;
    public static final int GROUP_NOTIFICATION_ALBUM = 1;
    public static final int GROUP_NOTIFICATION_QUICK_REPLY = 2;

    private static final String PATIENT_LIST_INFO = "patientListInfo";
    private static final String IS_SELECT_ALL = "isSelectAll";
    private LinearLayout backButton;
    private EditText contentEditText;
    private View captureButton;
    private View albumButton;
    private View quickReply;
    private View patientEducation;
    private View visitsTimeButton;
    private Button sendButton;

    private Button moreOperation;
    private LinearLayout moreOperationArea;
    private TextView receiverCountHint;
    private TextView receivers;

    //发送的消息内容
    private FollowupGroupNotificationMessage message;
    /**
     * Receives upload progress and results from UploadImageService through the Messenger that
     * onActivityResult wraps around it.
     */
    private GroupNotificationImageHandler handler;

    private ArrayList<FollowupGroupNotificationPatientInfo> patientInfoList;
    //发送的id列表
    private ArrayList<Integer> patientIdList;
    /**
     * Joined names shown in the receivers line; initCountAndNames builds it once.
     */
    private String patientNames;
    private boolean isSelectAll;

    /**
     * Selection taken out of MemoryStore by initData with getAndClear. It is put back under the
     * same key before the education page opens and before each upload starts.
     */
    private FollowupGroupNotificationPatientInfo followupGroupNotificationPatientInfo;

    /**
     * Only the select-all flag travels in the Intent. The patient selection must already be in
     * MemoryStore under KEY_GROUP_NOTIFICATION, or initData shows a load error and finishes.
     */
    public static void go(Context context, boolean isSelectAll, String eventProp) {
        Intent intent = new Intent(context, FollowupGroupNotificationActivity.class);
        intent.putExtra(IS_SELECT_ALL, isSelectAll);
        MedChartDataAnalyzer.trackPageView("群发页", eventProp);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData fills the receiver views through
        // initCountAndNames and setPatients.
        setContentView(R.layout.followup_group_notification);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        isSelectAll = getIntent().getBooleanExtra(IS_SELECT_ALL, false);
        followupGroupNotificationPatientInfo = (FollowupGroupNotificationPatientInfo) MemoryStore.getInstance().getAndClear("KEY_GROUP_NOTIFICATION");
        // With no selection there is nothing to send to, so the page shows a load error and
        // closes; onCreate still goes on to run initListener afterwards.
        if (followupGroupNotificationPatientInfo == null) {
            ToastWrapper.showText(getString(R.string.load_error));
            finish();
            return;
        }
        // patientInfoList takes the stored list when it is non-empty, and an empty list otherwise.
        if (followupGroupNotificationPatientInfo.getFollowupGroupNotificationPatientInfoList().size() > 0) {
            patientInfoList = (ArrayList<FollowupGroupNotificationPatientInfo>) followupGroupNotificationPatientInfo.getFollowupGroupNotificationPatientInfoList();
        } else {
            patientInfoList = new ArrayList<>();
        }


        // patientIdList starts empty and only initCountAndNames fills it, so an empty selection
        // sends with an empty id list.
        patientIdList = new ArrayList<>();
        patientNames = "";
        initCountAndNames();

        handler = new GroupNotificationImageHandler(this);
        message = new FollowupGroupNotificationMessage();

    }

    /**
     * Fills patientIdList in list order, joins names with a comma and a space, and then trims the
     * trailing separator. For example, patients A and B build "A, B, ", which becomes "A, B". With
     * no patients nothing is set, and the receiver views keep their layout text.
     */
    private void initCountAndNames() {
        if (!patientInfoList.isEmpty()) {
            StringBuilder nameStringBuilder = new StringBuilder();
            for (FollowupGroupNotificationPatientInfo info : patientInfoList) {
                patientIdList.add(info.getPatientId());
                nameStringBuilder.append(info.getPatientName()).append(", ");
            }
            if (nameStringBuilder.length() > 0) {
                patientNames = nameStringBuilder.substring(0, nameStringBuilder.length() - 2);
            }
            setPatients();
        }
    }

    private void setPatients() {
        receivers.setText(patientNames);
        // The count comes from patientInfoList, which holds as many entries as patientIdList once
        // initCountAndNames has run.
        receiverCountHint.setText(
            getString(R.string.followup_group_notification_receiver_count_hint, patientInfoList.size()));
    }

    private void initListener() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        moreOperation.setOnClickListener(v -> {
            if (moreOperationArea.getVisibility() == View.VISIBLE) {
                moreOperationArea.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                moreOperationArea.setVisibility(View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button and the more button are shown in turn. Any non-blank text shows
                // send and hides more; blank text, including text of only spaces, does the
                // reverse. Clearing the editor after a send runs the blank branch again.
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
            public void afterTextChanged(Editable s) {

            }
        });


        sendButton.setOnClickListener(v -> {
            // The length is checked after formatQuotationMark, so the limit applies to the
            // formatted text. Over the limit, a toast shows and the text stays in the editor
            // unsent.
            String inputText = contentEditText.getText().toString();
            inputText = StringUtils.formatQuotationMark(inputText);
            if (inputText.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT) {
                ToastWrapper.showText(String.format(getString(R.string.msg_info_length_limit),
                        ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // message is a single field reused for each send. The new text replaces its content
            // before the task reads it in doInBackground.
            message.setContent(inputText);
            contentEditText.setText(StringUtils.EMPTY_STRING);

            new SendGroupMessageTask().execute();
            MedChartDataAnalyzer.trackClick("群发页", "点击发送");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //相册
        albumButton.setOnClickListener(v -> {
            // Opens the gallery for up to nine images, and the picked files return under request
            // code 188. A denied permission does nothing.
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {

                @Override
                public void onGranted() {
                    MediaX.create(FollowupGroupNotificationActivity.this)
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
                }

                @Override public void onDenied() {
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        captureButton.setOnClickListener(v -> {
            // The camera result returns under GROUP_NOTIFICATION_CAPTURE; a denied permission does
            // nothing.
            PermissionUtils.checkCameraAndStorage(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(FollowupGroupNotificationActivity.this, FollowupChatCaptureActivity.class);
                    startActivityForResult(intent, GROUP_NOTIFICATION_CAPTURE);
                }

                @Override
                public void onDenied() {

                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);


        });

        this.visitsTimeButton.setOnClickListener(v -> {
            // Request code 3 matches case 3 in onActivityResult, which puts the returned
            // visit-time text into the editor.
            VisitsTimeActivity.go(this, 3);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        patientEducation.setOnClickListener(v -> {
            // An empty FollowupPatient is passed along with the group-send operation type. The
            // real receivers travel in MemoryStore and are put back just before the page opens.
            FollowupPatient patient = new FollowupPatient();
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
            FollowupPatientEducationListActivity.goPatientEducation(
                    this, FollowupResourcePreviewActivity.OperationType.GroupSend, patient, isSelectAll);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        quickReply.setOnClickListener(v -> {
            // The chosen text comes back under GROUP_NOTIFICATION_QUICK_REPLY and replaces the
            // editor content.
            QuickReplyPageActivity.go(this, "FollowupChat", GROUP_NOTIFICATION_QUICK_REPLY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTitleBar() {
        backButton = (LinearLayout) findViewById(R.id.back_title_back);
        TextView textView = (TextView) findViewById(R.id.back_title_title);
        textView.setText("群发");

    }


    private void initView() {
        initTitleBar();
        moreOperation = (Button) findViewById(R.id.followup_group_sending_more_operation);
        moreOperationArea = (LinearLayout) findViewById(R.id.followup_group_sending_more_area);
        contentEditText = (EditText) findViewById(R.id.followup_group_sending_editContent);
        contentEditText.requestFocus();
        captureButton = findViewById(R.id.followup_group_sending_take_photo);
        albumButton = findViewById(R.id.followup_group_sending_add_image);
        this.visitsTimeButton = findViewById(R.id.visits_time_icon);
        sendButton = (Button) findViewById(R.id.followup_group_sending_btnSend);
        receiverCountHint = (TextView) findViewById(R.id.group_notification_receiver_count);
        receivers = (TextView) findViewById(R.id.group_notification_receivers);
        patientEducation = findViewById(R.id.patient_education);
        quickReply = findViewById(R.id.followup_group_sending_quick_reply);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case GROUP_NOTIFICATION_CAPTURE:
                if (intent != null) {
                    // Puts the selection back under KEY_GROUP_NOTIFICATION, the same module key
                    // that is handed to the service.
                    MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
                    String preResult = IOUtils.getExternalDirForRecord().toString();
                    // The capture page returns only a file name, and the full path is that name
                    // under the external record directory.
                    String scaledImagePath = preResult + "/" + intent.getStringExtra("IMAGE_PATH");
                    Intent intentForService = new Intent(this, UploadImageService.class);
                    intentForService.putExtra("messenger", new Messenger(handler));
                    intentForService.putExtra("path", scaledImagePath);
                    intentForService.putExtra("count", 1);
                    intentForService.putExtra("isSelectAll", isSelectAll);
                    intentForService.putExtra("module", "KEY_GROUP_NOTIFICATION");
                    startService(intentForService);
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                }
                break;
            case GROUP_NOTIFICATION_ALBUM:
                if (intent != null) {
                    MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
                    ArrayList<String> selectedPaths = intent.getStringArrayListExtra("IMAGE_LIST");
                    // Each image gets its own service start, and every start carries the size of
                    // the whole batch. For example, three images give three starts, each with
                    // count 3.
                    for (String path : selectedPaths) {
                        Intent intentForService = new Intent(this, UploadImageService.class);
                        intentForService.putExtra("messenger", new Messenger(handler));
                        intentForService.putExtra("path", path);
                        intentForService.putExtra("count", selectedPaths.size());
                        intentForService.putExtra("isSelectAll", isSelectAll);
                        intentForService.putExtra("module", "KEY_GROUP_NOTIFICATION");
                        startService(intentForService);
                    }
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                }
                break;
            case GROUP_NOTIFICATION_QUICK_REPLY:
                if (intent != null) {
                    String text = intent.getStringExtra("QuickReplyContent");
                    // Blank text leaves the editor as it was. Otherwise the text replaces what was
                    // typed, which also shows the send button through the TextWatcher.
                    if (StringUtils.isNotBlank(text)) {
                        contentEditText.setText(text);
                    }
                }
                break;
            case 3:
                // 出诊时间
                if (intent != null) {
                    String text = intent.getStringExtra("visitsTimeText");
                    if (StringUtils.isNotBlank(text)) {
                        contentEditText.setText(text);
                    }
                }
                break;
            case 188:
                if (intent != null) {
                    MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
                    List<LocalMedia> selectedPaths = MediaX.obtainMultipleResult(intent);
                    // size is the batch total, read once before the loop and sent with each
                    // upload.
                    int size = selectedPaths.size();
                    for (LocalMedia localMedia : selectedPaths) {
                        String path = localMedia.getPath();
                        // A compressed path is used when MediaX gives one; otherwise the original
                        // path is used.
                        if (!TextUtils.isEmpty(localMedia.getCompressPath())) {
                            path = localMedia.getCompressPath();
                        }
                        // Files outside the local file directory are first copied there from their
                        // content Uri under the same file name, and the upload uses that copy.
                        // Files already inside are sent as they are.
                        if (!path.startsWith(IOUtils.getLocalFilePath(""))) {
                            String sharePath = IOUtils.getLocalFilePath(FileUtils.getFileName(path));
                            File file = new File(sharePath);
                            com.obleren.base.utils.FileUtils.copyFile(this, localMedia.getUri(), Uri.fromFile(file));
                            path = sharePath;
                        }
                        Intent intentForService = new Intent(this, UploadImageService.class);
                        intentForService.putExtra("messenger", new Messenger(handler));
                        intentForService.putExtra("path", path);
                        intentForService.putExtra("count", size);
                        intentForService.putExtra("isSelectAll", isSelectAll);
                        intentForService.putExtra("module", "KEY_GROUP_NOTIFICATION");
                        startService(intentForService);
                    }
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                }
                break;
        }
    }


    /**
     * An inner class, so it can read message, patientIdList and the other page fields.
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs off it.
     */
    private class SendGroupMessageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            ProgressDialogWrapper.showLoading(FollowupGroupNotificationActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns the raw response text, from which BaseJsonResult decides success and
            // extracts the failure reason.
            return HttpServese.sendGroupNotification(message, patientIdList);
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogWrapper.dismissLoading();
            if (BaseJsonResult.isSuccessful(result)) {
                ToastWrapper.showText("发送成功");
                // Navigation to the history page and finishing happen after the local insert has
                // run. An error while saving does the same, since the send already succeeded.
                cacheNotification().subscribe(o -> {
                }, e -> {
                    ProgressDialogWrapper.dismissLoading();
                    FollowupGroupNotificationHistoryActivity.go(FollowupGroupNotificationActivity.this);
                    FollowupGroupNotificationActivity.this.finish();
                }, () -> {
                    ProgressDialogWrapper.dismissLoading();
                    FollowupGroupNotificationHistoryActivity.go(FollowupGroupNotificationActivity.this);
                    FollowupGroupNotificationActivity.this.finish();
                });
            } else {
                String reason = BaseJsonResult.getFailReason(result);
                // An empty failure reason falls back to a fixed toast. The typed text was already
                // cleared before the send, so it is not in the editor any more.
                ToastWrapper.showText(TextUtils.isEmpty(reason) ? "发送失败，请重新发送" : reason);
            }
        }

        /**
         * The loading dialog shown here is dismissed by the error and completion callbacks set in
         * onPostExecute. Observable.create runs its body only on subscribe, so the record is built
         * there with a new UID and the current time. It is then inserted on whatever scheduler
         * RxUtils.applySchedulers sets.
         */
        private Observable<Object> cacheNotification() {
            ProgressDialogWrapper.showLoading(FollowupGroupNotificationActivity.this);
            return Observable.create(subscriber -> {
                FollowupGroupNotification followupGroupNotification = FollowupGroupNotification.createNotification();
                followupGroupNotification.setSelectAll(isSelectAll);
                followupGroupNotification.setContent(message);
                // Stores the full patient list rather than only the ids, together with the page's
                // select-all flag and the message just sent.
                followupGroupNotification.setPatients(patientInfoList);
                FollowupDao.getInstance().insertGroupNotification(followupGroupNotification);
                // onCompleted is skipped once the subscriber has unsubscribed, so in that case no
                // navigation follows.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            })
                    .compose(RxUtils.applySchedulers());
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a closed page in
     * memory. Once the page is gone, handleMessage returns without acting.
     */
    private static class GroupNotificationImageHandler extends Handler {

        WeakReference<FollowupGroupNotificationActivity> mActivity;

        GroupNotificationImageHandler(FollowupGroupNotificationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FollowupGroupNotificationActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // what 1000 closes the page at once, without touching the dialog or showing a
                    // toast.
                    activity.finish();
                    break;
                case 0:
                    ProgressDialogWrapper.showDialog(activity, StringUtils.EMPTY_STRING,
                            activity.getString(R.string.tip_message_sending));
                    break;
                case -1:

                    // On failure, the loading dialog is dismissed only when arg1 is 1000;
                    // otherwise it stays up and only the toast shows.
                    if (msg.arg1 == 1000) {
                        ProgressDialogWrapper.dismissLoading();
                    }
                    // msg.obj carries the failure text, and an empty text falls back to the
                    // generic send-fail string.
                    String reason = msg.obj.toString();
                    ToastWrapper.showText(TextUtils.isEmpty(reason) ? activity.getString(R.string.tip_message_send_fail) : reason);
                    break;
                case 1:
                    ProgressDialogWrapper.dismissLoading();
                    // Every success dismisses the dialog, but only an arg1 of 1000 opens history
                    // and closes the page; other successes leave the page open.
                    if (msg.arg1 == 1000) {
                        //发送完成后需要跳转至群发历史记录页面
                        FollowupGroupNotificationHistoryActivity.go(activity);
                        activity.finish();
                    }
                    break;

            }
        }
    }

}
