/*
 * Turns incoming push messages into stored unread-message records and reports push arrival events
 * to analytics. When registerCallback is called, a callback is installed on the push manager, and
 * each notification that arrives is then passed to savePushMessage. savePushMessage converts the
 * message with parseToMRPushMessage and writes the result through the PushMessageDao singleton.
 * getUnReadPushMessages later reads those records back from the same DAO.
 */
package com.welveza.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.welveza.push.model.PushMessage;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushMessageHelper {

    /**
     * Returns whatever the DAO has stored; the records it gets come from savePushMessage.
     */
    public static ArrayList<MedicalRecordPushMessage> getUnReadPushMessages() {
        return PushMessageDao.getInstance().loadPushMessages();
    }

    /**
     * A message whose content cannot be converted yields null, and then nothing is inserted, so a
     * malformed push is dropped silently.
     */
    public static void savePushMessage(PushMessage pushMessage) {
        MedicalRecordPushMessage messageModel = parseToMRPushMessage(pushMessage);
        if (messageModel != null) {
            PushMessageDao.getInstance().insertPushMessage(messageModel);
        }
    }

    /**
     * Sends a "reach" event carrying the message's description and id. Any exception, including a
     * null message, is printed and swallowed so that tracking cannot break message handling.
     */
    public static void trackPushMessageArrived(PushMessage pushMessage) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("description", pushMessage.getDescription());
            params.put("action", "reach");
            params.put("message_id", pushMessage.getId());
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_PUSH, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The substring checks run before any JSON parsing, so content that contains "feedback"
     * anywhere, even inside a JSON value, becomes type "4" with a fixed localized description. The
     * codes "4" and "3" match the ones PushNavigation deletes when it opens feedback or attachment
     * removal. On an exception, such as null content or invalid JSON, the method returns null, or
     * the partly filled object if it was already created.
     */
    private static MedicalRecordPushMessage parseToMRPushMessage(PushMessage pushMessage) {
        MedicalRecordPushMessage mrPushMessage = null;
        try {
            if (pushMessage.getContent().contains(PushNavigation.FEEDBACK)) {
                mrPushMessage = new MedicalRecordPushMessage();
                mrPushMessage.setMsgType("4");
                mrPushMessage.setDescription(XSLApplicationLike.getInstance().getString(R.string
                        .app_inner_feedback));
            } else if (pushMessage.getContent().contains(PushNavigation.REMOVE_AFFIX)) {
                mrPushMessage = new MedicalRecordPushMessage();
                mrPushMessage.setMsgType("3");
                mrPushMessage
                        .setDescription(XSLApplicationLike.getInstance().getString(R.string
                                .common_delete_attachment));
            } else {
                JSONObject contentJson = JSON.parseObject(pushMessage.getContent());
                // parseObject can return null, for example for empty content, so this check guards
                // the getters below.
                if (contentJson == null) {
                    return null;
                }
                mrPushMessage = new MedicalRecordPushMessage();
                mrPushMessage.setTitle(pushMessage.getTitle());
                mrPushMessage.setDescription(pushMessage.getDescription());
                mrPushMessage.setMsgType(contentJson.getString("msgType"));
                mrPushMessage.setMsgSubType(contentJson.getString("msgSubType"));
                mrPushMessage.setUid(contentJson.getString("UID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mrPushMessage;
    }

    /**
     * Of the callback methods, only the arrival hook acts, by storing the message. The permission
     * hook returns false, and the other hooks do nothing.
     */
    public static void registerCallback() {
        XSLPushManagerCallback callback = new XSLPushManagerCallback() {
            @Override
            public void onReceivePassThroughMessage(Context context, PushMessage pushMessage) {

            }

            @Override
            public void onNotificationMessageClicked(Context context, PushMessage pushMessage) {

            }

            @Override
            public void onNotificationMessageArrived(Context context, PushMessage pushMessage) {
                savePushMessage(pushMessage);
            }

            @Override
            public void onRegisterResult(Context context, String pushType, long resultCode, String
                    pushSDKID) {

            }

            @Override
            public void onUnRegisterResult(Context context, long resultCode) {

            }

            @Override
            public boolean onNeedRequestNotificationPermission(Context context) {
                return false;
            }
        };

        XSLPushManager.getInstance().registerCallBack(callback);
    }
}
