/*
 * Static handlers for persistent-connection messages about follow-up patients; the constants name
 * the message types. Each handler updates FollowupDao where needed and then posts a
 * FollowupPersistentConnectionEventMessage with a numeric code on the default EventBus. The
 * assistant handler first posts the parsed message, then updates the patient's unread count and
 * last-message preview, then posts the same code the patient-update handler uses.
 */
package com.drarorel.dossier.followup;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.ChatLeaveMessageContent;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupUpdatePatient;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowupMessageHelper
{
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_NEW_MESSAGE = "addMessage";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_DELETE_PATIENT = "removePatient";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_UPDATE_PATIENT = "updatePatient";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_ADD_PATIENT = "addPatient";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_GROUP_MESSAGE = "groupMessage";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_ASSISTANT_MESSAGE = "addAssistantMsg";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_ASSISTANT_PUSH_MESSAGE = "addAssistantPushMsg";

    public static void removePatientMessageHandle(String patientId)
    {
        List<String> followupPatientIds = new ArrayList<>();
        // The id is wrapped in a list because the DAO removal takes a list of ids.
        followupPatientIds.add(patientId);
        FollowupDao.getInstance().removeFollowupPatientsById(followupPatientIds);
        EventBus.getDefault()
                .post(new EventMessage.FollowupPersistentConnectionEventMessage(53));
    }

    public static void updatePatientMessageHandle(String updateContent)
    {
        FollowupUpdatePatient updatePatient = FollowupUpdatePatient.parse(updateContent);
        FollowupDao.getInstance().updateFollowupPatient(updatePatient);
        EventBus.getDefault()
                .post(new EventMessage.FollowupPersistentConnectionEventMessage(55));
    }

    public static void addGroupMessageHandle()
    {
        EventBus.getDefault()
                .post(new EventMessage.FollowupPersistentConnectionEventMessage(57));
    }

    public static void addAssistantMessageHandle(String message)
    {
        FollowupChatMessageResult newMessage = FollowupChatMessageResult.parse(message);
        EventBus.getDefault()
                .post(new EventMessage.FollowupPersistentConnectionEventMessage(54, newMessage));
        // The message is posted before this call rewrites its content field for the preview.
        updateNoReadMsgCountAndLastMessage(newMessage);
        EventBus.getDefault()
                .post(new EventMessage.FollowupPersistentConnectionEventMessage(55));
    }

    public static void updateNoReadMsgCountAndLastMessage(FollowupChatMessageResult result)
    {
        // Service messages with source type 0 leave the unread count and preview unchanged.
        if (isNewServiceMessage(result))
        {
            return;
        }

        // Messages for a patient with no local record are skipped. The lookup result is
        // dereferenced, so the DAO is expected to return an object rather than null.
        if (!hasFollowupPatient(result))
        {
            return;
        }
        // The value is the new total, not a delta. For example, 3 stored unread plus a patient
        // message gives 4, while a doctor message keeps 3.
        int addUp = getNoReadMessageCount(result);

        FollowupChatMessageResult message =
                getPatientLastMessageContent(result);
        FollowupDao.getInstance().updateNoReadMsgCountAndLastMessage(message, addUp);
    }

    private static int getNoReadMessageCount(FollowupChatMessageResult result)
    {
        String patientId = result.getPatientGroupId();
        int addUp = FollowupDao.getInstance().getPatientByPatientID(patientId).getNoReadMsgCount();
        // Messages sent by the doctor do not count as unread
        if (ADD_MESSAGE_FROM_TYPE_DOCTOR.equals(result.getFromUserType()))
        {
            return addUp;
        }
        return ++addUp;
    }

    private static FollowupChatMessageResult getPatientLastMessageContent(FollowupChatMessageResult result)
    {
        // Each source type maps to a preview text. Types 5 and 6 use the message's own text. Types
        // 1 to 4, 7 and 8 use fixed strings, and any other type leaves the content empty.
        int sourceType = result.getSourceType();
        ChatLeaveMessageContent content = new ChatLeaveMessageContent();
        switch (sourceType)
        {
            case 1:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_form));
                break;
            case 2:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_education));
                break;
            case 3:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_recheck));
                break;
            case 4:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_dnurse));
                break;
            case 5:
            case 6:
                content.setContent(result.getMessage());
                break;
            case 7:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_m_health));
                break;
            case 8:
                content.setContent(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_last_message_medication));
                break;
            default:
                break;
        }
        // The passed result is changed in place only when a non-blank preview was produced;
        // otherwise its content is returned untouched.
        if (StringUtils.isNotBlank(content.getContent()))
        {
            result.setContent(JSON.toJSONString(content));
        }
        return result;
    }

    private static boolean isNewServiceMessage(FollowupChatMessageResult result)
    {
        // The constant is on the left of equals, so a null source or user type gives false instead
        // of throwing.
        return ADD_MESSAGE_FROM_TYPE_SERVICE.equals(result.getFromSource())
                && result.getSourceType() == 0;
    }

    private static boolean hasFollowupPatient(FollowupChatMessageResult result)
    {
        String patientId = result.getPatientGroupId();
        return StringUtils.isNotBlank(FollowupDao.getInstance().getPatientByPatientID(patientId).getId());
    }

    public static boolean isShowFeedbackTip(FollowupChatMessageResult message)
    {
        // "10000" is the feedback conversation's group id
        return "10000".equals(message.getPatientGroupId()) && !ADD_MESSAGE_FROM_TYPE_DOCTOR.equals(message.getFromUserType());
    }

    private static final String ADD_MESSAGE_FROM_TYPE_SERVICE = "系统";
    private static final String ADD_MESSAGE_FROM_TYPE_DOCTOR = "doctor";
}
