/*
 * Uploads one recorded voice file for each handled intent. Once the upload yields a URL, it sends
 * that URL as a follow-up chat message to the patient named in the intent and caches the sent
 * message locally. The caller hears of each step through the Messenger: UPLOAD_VOICE_START when
 * uploading begins, then one UPLOAD_VOICE_SUCCESS or UPLOAD_VOICE_FAILED, with any failure reason
 * in obj. Unlike the image service there is no batch counter; every result is reported on its own.
 */
package com.drarorel.dossier.followup;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.ChatLeaveMessageContent;
import com.drarorel.dossier.followup.domain.ChatSendMessageJsonResult;
import com.drarorel.dossier.followup.domain.FollowupChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupLastMessage;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.LogUtil;

import java.util.Arrays;

/**
 * 上传录音服务
 *
 */

public class UploadVoiceService extends IntentService {
    private static final String TAG = "UploadVoiceService";

    public static final String EXTRA_MESSENGER = "messenger";
    public static final String EXTRA_VOICE_PATH = "path";
    public static final String EXTRA_PATIENT_ID = "patientId";

    /**
     * These Message.what codes do not overlap the image service's 0, 1 and -1.
     */
    public static final int UPLOAD_VOICE_FAILED = 100;
    public static final int UPLOAD_VOICE_SUCCESS = 200;
    public static final int UPLOAD_VOICE_START = 300;

    /**
     * Set from the latest intent that carries one; intents without one reuse it.
     */
    private Messenger messenger;

    public UploadVoiceService() {
        this("uploadvoiceservice");
    }

    public UploadVoiceService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent without extras is ignored and produces no message.
        if (bundle != null) {
            Messenger newMessenger = (Messenger) bundle.get(EXTRA_MESSENGER);
            if (newMessenger != null)
                messenger = newMessenger;

            uploadVoice(bundle.getString(EXTRA_VOICE_PATH),
                    bundle.getString(EXTRA_PATIENT_ID));
        }
    }

    /**
     * 上传录音
     *
     * @param path 录音保存路径
     */
    private void uploadVoice(String path, final String patientId) {
        // 上传文件
        FollowupUploadFile.followupUpload(getApplicationContext(), path, new FollowupUploadFile.UploadFinish() {
            @Override
            public void uploadStart() {
                sendVoiceStart();
            }

            @Override
            public void uploadSuccess(String voiceUrl) {
                // The task posts voiceUrl as a voice message. patientId is declared final so this
                // callback can capture it.
                new FollowupChatSendImgFromAppTask(voiceUrl, patientId).execute();
            }

            @Override
            public void uploadFailure() {
                // No reason is known: an empty one, for which the chat shows its own send-failed text.
                onSendToMessageServerPostExecute(false, "");
            }

        });
    }

    /**
     * Reports one result per call with no counting. Failures put the reason in obj, which is null
     * when the task's reason was never set.
     */
    private void onSendToMessageServerPostExecute(Boolean result, String reason) {
        Message msg = Message.obtain();
        if (result) {
            LogUtil.d(TAG, "上传完成！");
            msg.what = UPLOAD_VOICE_SUCCESS;
        } else {
            LogUtil.d(TAG, "上传失败！");
            msg.what = UPLOAD_VOICE_FAILED;
            msg.obj = reason;
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from the upload's start callback, before any result for the same file.
     */
    private void sendVoiceStart() {
        Message message = Message.obtain();
        message.what = UPLOAD_VOICE_START;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a voice URL to the chat server and caches the sent message. The steps match the image
     * chat task: the reason is read first, the message is cached once the response parses, and
     * success requires a non-null message id.
     */
    public class FollowupChatSendImgFromAppTask extends AsyncTask<String, Void, Boolean>{
        private String voiceUrl;
        private String patientId;
        private String reason;

        public FollowupChatSendImgFromAppTask(String voiceUrl, String patientId){
            this.voiceUrl = voiceUrl;
            this.patientId = patientId;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // A fresh UUID is generated for every send and passed with the content.
            String randomPopIds = SystemUtils.generateUUID();
            String postcontent = getVoiceContent();
            String postResult = HttpServese.sendMsgFromApp(patientId, randomPopIds, postcontent);
            reason = BaseJsonResult.getFailReason(postResult);
            if (BaseJsonResult.isInvalid(postResult)) {
                return false;
            }

            ChatSendMessageJsonResult entity = ChatSendMessageJsonResult.parse(postResult);
            if (entity == null) {
                return false;
            }
            FollowupChatMessageObj messageObj = getChatMessageObj(entity, patientId, voiceUrl);

            cacheChatMessage(messageObj);
            return entity.getMessageId() != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSendToMessageServerPostExecute(result, reason);
        }

        /**
         * Builds the server payload: a FollowupLastMessage whose voice array holds only voiceUrl.
         */
        private String getVoiceContent() {
            FollowupLastMessage message = new FollowupLastMessage();
            message.setVoice(new String[]{voiceUrl});
            return JSON.toJSONString(message);
        }
    }

    /**
     * The imgUrl parameter carries the voice URL here, and it is stored in the voice field of the
     * content.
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

    private String getSendMessageContent(String imgUrl) {
        ChatLeaveMessageContent content = new ChatLeaveMessageContent();
        String[] voice = { imgUrl };
        content.setVoice(voice);

        return JSON.toJSONString(content);
    }

    /**
     * Removes any matching stored message before inserting, giving the same insert-or-replace
     * behaviour as the image service.
     */
    private void cacheChatMessage(FollowupChatMessageObj messageObj) {
        FollowupDao.getInstance().removeFollowupMessage(messageObj);
        FollowupDao.getInstance().insertFollowupChatMessage(messageObj);
    }
}
