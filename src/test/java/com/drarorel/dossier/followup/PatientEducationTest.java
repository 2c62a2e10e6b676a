package com.drarorel.dossier.followup;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Patient education from a patient's chat: the doctor's own list, a preview, and the link sent. */
public class PatientEducationTest extends FollowupJobsTestBase {

    @Test
    public void chatsEducationButtonPreviewsOneOfTheDoctorsAndSendsItsLink() throws Exception {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", 9);
        resource.addProperty("resourceName", "Diet after surgery");
        resource.addProperty("link", server.baseUrl("url.follow_up") + "education/9.html");
        resource.addProperty("contentType", 1);
        server.<JsonObject>store("education-mine").put("9", resource);
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");

        QuickRepliesTest.chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_PATIENT_EDUCATION).performClick();
        FollowupPatientEducationListActivity mine = started(chat, FollowupPatientEducationListActivity.class);
        ListView list = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> list.getAdapter().getCount() >= 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FollowupResourcePreviewActivity preview = started(mine, FollowupResourcePreviewActivity.class);
        preview.findViewById(R.id.send_followup_resource).performClick();
        started(preview, FollowupChatActivity.class);   // the chat again, which sends the link

        waitFor(() -> server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> m.get("content").getAsString().contains("Diet after surgery")));
        JsonObject sent = server.<JsonObject>store("followup-messages").values().iterator().next();
        assertTrue(sent.get("content").getAsString().contains("education/9.html"));
    }
}
