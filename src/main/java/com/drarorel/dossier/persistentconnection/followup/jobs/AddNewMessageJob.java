/*
 * Handles one incoming follow-up chat message: it parses the raw content and drops it when the
 * patient group id is blank. Otherwise it posts event 51 with the parsed result and, when
 * FollowupMessageHelper says a feedback tip applies, posts tab event 25 and stores the tip flag.
 * Last, it updates the unread count and last message, posts event 55 and refreshes the launcher
 * badge.
 */
package com.drarorel.dossier.persistentconnection.followup.jobs;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupMessageHelper;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.utils.ShortcutBadgerUtil;

import de.greenrobot.event.EventBus;

public class AddNewMessageJob implements Runnable {
    private static final int JOB_PRIORITY = 1;
    private String messageContent;

    public AddNewMessageJob(String messageContent) {
        this.messageContent = messageContent;
    }

    @Override
    public void run() {
        final FollowupChatMessageResult result = FollowupChatMessageResult.parse(messageContent);
        // A blank patient group id ends the job before any event, stored flag, count or badge
        // change.
        if (StringUtils.isBlank(result.getPatientGroupId())) {
            return;
        }

        EventMessage.FollowupPersistentConnectionEventMessage eventMessage =
                new EventMessage.FollowupPersistentConnectionEventMessage(51, result);
        EventBus.getDefault().post(eventMessage);
        if (FollowupMessageHelper.isShowFeedbackTip(result)) {
            EventBus.getDefault().post(new EventMessage.MainTabEventMessage(25));
            MySharedPreferences.setFeedBackMessageTip(true);
        }
        FollowupMessageHelper.updateNoReadMsgCountAndLastMessage(result);
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(55, result));
        ShortcutBadgerUtil.showUnReadFollowUpMsg();
    }

}
