/*
 * Uploads one picture for each handled intent on the IntentService worker thread, then forwards
 * the resulting URL either as a follow-up chat message to one patient or as a group notification
 * to a patient list, chosen by the module extra. Progress goes back to the caller through the
 * Messenger: UPLOAD_IMAGE_START when an upload begins, then one success or failure report per
 * item. The fields carry per-intent parameters from onHandleIntent into the upload callbacks and
 * send tasks. taskIndex and taskCount persist across intents, so the last item of a batch can be
 * tagged with UP_LOAD_IMAGE_FINISH.
 */
package com.drarorel.dossier.followup;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.ChatLeaveMessageContent;
import com.drarorel.dossier.followup.domain.ChatSendMessageJsonResult;
import com.drarorel.dossier.followup.domain.FollowupChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupLastMessage;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.welveza.utils.MemoryStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Intents are handled one at a time in arrival order, and each handled intent overwrites the
 * shared fields before its upload starts.
 */
public class UploadImageService extends IntentService {
    private static final String TAG = "UploadImageService";

    /**
     * These are Message.what codes. UP_LOAD_IMAGE_FINISH goes in arg1 instead, so a batch's final
     * message still carries its own success or failure code.
     */
    public static final int UPLOAD_IMAGE_START = 0;
    public static final int UPLOAD_IMAGE_SUCCESS = 1;
    public static final int UPLOAD_IMAGE_FAILED = -1;
    public static final int UP_LOAD_IMAGE_FINISH = 1000;

    public static final String EXTRA_MESSENGER = "messenger";
    public static final String EXTRA_PATH = "path";
    /**
     * Each intent overwrites taskCount with this value, or with 0 when the extra is missing.
     */
    public static final String EXTRA_COUNT = "count";

    public static final String FOLLOWUP_CHAT_PATIENT_ID = "patientId";
    public static final String FOLLOWUP_CHAT_PATIENT_NAME = "patientName";
    public static final String FOLLOWUP_CHAT_PATIENT_OPTION_NAME = "patientOptionName";
    /**
     * moduleName is compared case-insensitively with the two module names below. With any other
     * value the image is still uploaded, but nothing is sent afterwards and no result is reported.
     */
    public static final String EXTRA_MODULE = "module";
    public static final String MODULE_NAME_FOLLOW_UP_CHAT = "FOLLOW_UP_CHAT";
    public static final String MODULE_NAME_GROUP_NOTIFICATION = "KEY_GROUP_NOTIFICATION";
    public static final String EXTRA_PATIENT_LIST = "patients";
    /**
     * Read with getBoolean, so a missing extra gives false.
     */
    public static final String EXTRA_IS_SELECT_ALL = "isSelectAll";

    //send message params
    private String patientId;
    private String patientName;
    private String patientOptionName;
    private String moduleName;
    /**
     * Every report to the caller goes through this, so it must be set by the first intent; later
     * intents may omit it.
     */
    private Messenger messenger;
    private int taskCount;
    //the number of upload task complete
    private int taskIndex;

    //group notification
    private List<FollowupGroupNotificationPatientInfo> patients;
    /**
     * Filled from getBoolean, so it is never null after an intent with extras. It is unboxed when
     * passed to the group task.
     */
    private Boolean isSelectAll;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public UploadImageService() {
        this("uploadimageservice");
    }

    public UploadImageService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent without extras is ignored: nothing is uploaded, counted or reported.
        if (bundle != null) {
            // The latest intent's messenger is kept; an intent without one reuses the earlier one.
            Messenger newMessenger = (Messenger) bundle.get(EXTRA_MESSENGER);
            if (newMessenger != null)
                messenger = newMessenger;

            taskCount = bundle.getInt(EXTRA_COUNT);

            patientId = bundle.getString(FOLLOWUP_CHAT_PATIENT_ID);
            moduleName = bundle.getString(EXTRA_MODULE);
            patientName = bundle.getString(FOLLOWUP_CHAT_PATIENT_NAME);
            patientOptionName = bundle.getString(FOLLOWUP_CHAT_PATIENT_OPTION_NAME);

            // The group patient list comes from MemoryStore under the same key string as
            // MODULE_NAME_GROUP_NOTIFICATION, not from the bundle. getAndClear runs on every
            // intent, and when it returns null, patients keeps the list from an earlier intent.
            FollowupGroupNotificationPatientInfo info = (FollowupGroupNotificationPatientInfo) MemoryStore.getInstance().getAndClear("KEY_GROUP_NOTIFICATION");
            if(info != null) {
                patients = info.getFollowupGroupNotificationPatientInfoList();
            }

            isSelectAll = bundle.getBoolean(EXTRA_IS_SELECT_ALL);
            upLoadImage(bundle.getString(EXTRA_PATH));
        }
    }

    /**
     * 上传图片
     *
     * @param imgPath 图片保存路径
     */
    private void upLoadImage(String imgPath) {
        // Counts as a failed upload so that the batch can still finish.
        if (TextUtils.isEmpty(imgPath)) {
            try {
                onUploadImageFailed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        File sourceFile = null;
        // A content URI is copied into a local file named after the URI's file name, because the
        // upload below takes a filesystem path.
        if(imgPath.startsWith("content")){
            File dir = new File(IOUtils.getLocalFilePath(FileUtils.getFileName(imgPath)));
            com.obleren.base.utils.FileUtils.copyFile(this, Uri.parse(imgPath), Uri.fromFile(dir));
            sourceFile = new File(dir.getAbsolutePath());
        }else{
            // Any other path is passed through ImageUtil.convertToDefaultExtensionForXSL, and the
            // File it returns is what gets uploaded.
            sourceFile = ImageUtil.convertToDefaultExtensionForXSL(imgPath);
        }

        // An empty or missing file also counts as a failed upload.
        if (sourceFile.length() == 0 || !sourceFile.exists()) {
            try {
                onUploadImageFailed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // These callbacks drive all reporting for this intent: a start notice, then either a send
        // task on success or a counted failure.
        FollowupUploadFile.followupUpload(getApplicationContext(), sourceFile.getAbsolutePath(), new FollowupUploadFile.UploadFinish() {
            @Override
            public void uploadStart() {
                uploadImageStart();
            }

            @Override
            public void uploadSuccess(String imgUrl) {
                /*
                 * 微信聊天
                 */
                if (MODULE_NAME_FOLLOW_UP_CHAT.equalsIgnoreCase(UploadImageService.this.moduleName)){
                    new FollowupChatSendImgFromAppTask(patientId, imgUrl).execute();
                }

                if(MODULE_NAME_GROUP_NOTIFICATION.equalsIgnoreCase(UploadImageService.this.moduleName)){
                    // patients and isSelectAll are handed over at construction in the same way.
                    new GroupNotificationSendImageFromAppTask(imgUrl, patients, isSelectAll).execute();
                }

            }

            @Override
            public void uploadFailure() {
                try {
                    onUploadImageFailed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 发送微信图片消息
     */
    public class FollowupChatSendImgFromAppTask extends AsyncTask<String, Void, Boolean> {
        String patientId = "";
        String imgUrl;

        public FollowupChatSendImgFromAppTask(String patientId, String imageUrl) {
            this.patientId = patientId;
            this.imgUrl = imageUrl;
        }

        String reason;

        @Override
        protected Boolean doInBackground(String... params) {

            // A fresh UUID is generated for every send and passed to sendMsgFromApp with the
            // content.
            String randomPopIds = SystemUtils.generateUUID();
            String content = getImageContent();
            String postResultData = HttpServese.sendMsgFromApp(patientId, randomPopIds, content);
            LogUtil.d(TAG, "上传图片到微信消息服务器的结果：" + postResultData);
            // reason is read before the validity check, so onPostExecute can report it even when
            // the server rejects the send.
            reason = BaseJsonResult.getFailReason(postResultData);
            if (BaseJsonResult.isInvalid(postResultData)) return false;

            // Once the response parses, the message is passed to cacheChatMessage, and only after
            // that is success decided by whether a message id came back. A null id is still cached
            // but is reported as a failure.
            ChatSendMessageJsonResult entity = ChatSendMessageJsonResult.parse(postResultData);
            if (entity == null) return false;
            FollowupChatMessageObj messageObj = getChatMessageObj(entity, patientId, imgUrl);

            /*
             * SaveToDB
             */
            cacheChatMessage(messageObj);
            return entity.getMessageId() != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSendToMessageServerPostExecute(result, reason);
        }

        /**
         * The server payload is a FollowupLastMessage with a one-element images array. The cached
         * copy uses ChatLeaveMessageContent, built in getSendMessageContent.
         */
        private String getImageContent() {
            FollowupLastMessage message = new FollowupLastMessage();
            message.setImages(new String[] { imgUrl });
            return JSON.toJSONString(message);
        }
    }

    /**
     * Sends one image to a list of patients as a group notification and caches it locally only if
     * the server accepts it.
     */
    public class GroupNotificationSendImageFromAppTask extends AsyncTask<Void, Void, Boolean> {
        private String imageUrl;
        private String reason;
        private List<FollowupGroupNotificationPatientInfo> patients;
        private boolean isSelectAll;

        public GroupNotificationSendImageFromAppTask(String imageUrl, List<FollowupGroupNotificationPatientInfo> patients, boolean isSelectAll){
            this.imageUrl = imageUrl;
            this.patients = patients;
            this.isSelectAll = isSelectAll;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //Send post json string
            FollowupGroupNotificationMessage followupGroupNotificationMessage = new FollowupGroupNotificationMessage();
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            followupGroupNotificationMessage.setImages(imageUrls);
            // Only patient ids go to the server; the full info list is kept for the cached record.
            List<Integer> selectPatientIds = new ArrayList<>();
            for(FollowupGroupNotificationPatientInfo patientInfo : patients){
                selectPatientIds.add(patientInfo.getPatientId());
            }

            String responseJson = HttpServese.sendGroupNotification(followupGroupNotificationMessage, selectPatientIds);
            reason = BaseJsonResult.getFailReason(responseJson);
            // Success here is judged by isSuccessful, not by isInvalid as in the chat task, and
            // nothing is cached on failure.
            if (!BaseJsonResult.isSuccessful(responseJson)) {
                return false;
            }

            // Save to DB
            cacheGroupNotification(followupGroupNotificationMessage, patients, isSelectAll);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSendToMessageServerPostExecute(result, reason);
        }
    }

    /**
     * Runs on the main thread once per finished send. taskIndex counts across intents until the
     * last expected result, then starts again. With taskCount 3, the third call sets arg1 to
     * UP_LOAD_IMAGE_FINISH.
     */
    private void onSendToMessageServerPostExecute(Boolean result,
                                                  String failedReason) {
        Message msg = Message.obtain();
        taskIndex++;
        if (result) {
            msg.what = UPLOAD_IMAGE_SUCCESS;

            LogUtil.d(TAG, "第" + taskIndex + "个上传完成！");
        } else {
            LogUtil.d(TAG, "第" + taskIndex + "个上传失败！");
            msg.what = UPLOAD_IMAGE_FAILED;
            msg.obj = failedReason;
        }

        try {
            // The finish flag is added to this item's own result message rather than sent as a
            // separate one.
            if (taskIndex == taskCount) {
                LogUtil.d(TAG, "上传完成！！！");
                msg.arg1 = UP_LOAD_IMAGE_FINISH;
                taskIndex = 0;
            }
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the sent notification together with the full patient info list and the select-all
     * flag through FollowupDao. It is called only after the server accepted the send.
     */
    private void cacheGroupNotification(FollowupGroupNotificationMessage messageContent,
                                        List<FollowupGroupNotificationPatientInfo> patientsInfo, boolean isSelectAll){
        FollowupGroupNotification groupNotification = FollowupGroupNotification.createNotification();
        groupNotification.setContent(messageContent);
        groupNotification.setPatients(patientsInfo);
        groupNotification.setSelectAll(isSelectAll);
        FollowupDao.getInstance().insertGroupNotification(groupNotification);
    }



    /**
     * Insert or replace the FollowupChatMessageObj in DB.
     */
    private void cacheChatMessage(FollowupChatMessageObj messageObj) {
        FollowupDao.getInstance().removeFollowupMessage(messageObj);
        FollowupDao.getInstance().insertFollowupChatMessage(messageObj);
    }

    /**
     * Builds the local record for a sent chat image: one FollowupChatMessageResult marked as from
     * the doctor, carrying the server's message id and the current time, wrapped as the whole body
     * of a message for patientId.
     */
    private FollowupChatMessageObj getChatMessageObj(
            ChatSendMessageJsonResult entity, String patientId, String imgUrl) {

        FollowupChatMessageObj messageObj = new FollowupChatMessageObj();
        messageObj.setPatientId(patientId);

        FollowupChatMessageResult messageResult = new FollowupChatMessageResult();
        String content = getSendMessageContent(imgUrl);
        messageResult.setContent(content);
        messageResult.setFromUserType("doctor");
        messageResult.setId(entity.getMessageId());
        messageResult.setCreateTime(TimeUtil.getCurrentFullTime());

        messageObj.setMessageBody(Arrays.asList(messageResult));
        return messageObj;
    }

    /**
     * Serializes a ChatLeaveMessageContent whose images array holds only imgUrl.
     */
    private String getSendMessageContent(String imgUrl) {
        ChatLeaveMessageContent content = new ChatLeaveMessageContent();
        String[] images = { imgUrl };
        content.setImages(images);

        return JSON.toJSONString(content);
    }

    /**
     * Start notices are not counted in taskIndex; only results advance it.
     */
    private void uploadImageStart() {
        Message message = Message.obtain();
        message.what = UPLOAD_IMAGE_START;

        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts a failure, but sends a message only when it is the batch's last item, as
     * UPLOAD_IMAGE_FAILED with the finish flag. Example: with taskCount 3, two failures followed
     * by one successful send produce no messages for the failures and one UPLOAD_IMAGE_SUCCESS
     * carrying UP_LOAD_IMAGE_FINISH. Every caller catches the RemoteException.
     */
    private void onUploadImageFailed() throws RemoteException {
        taskIndex++;
        Message message = Message.obtain();
        message.what = UPLOAD_IMAGE_FAILED;
        if (taskIndex == taskCount) {
            taskIndex = 0;
            message.arg1 = UP_LOAD_IMAGE_FINISH;
            messenger.send(message);
        }
    }
}
