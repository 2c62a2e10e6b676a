package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.quickreply.QuickReplyPageActivity;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Quick replies from a patient's chat: the doctor's list, a new one, one chosen into the text box, one deleted. */
public class QuickRepliesTest extends FollowupJobsTestBase {

    @Test
    public void chatsQuickReplyButtonListsAddsAndPutsTheChosenReplyInTheTextBox() throws Exception {
        reply(1, "Take it after meals");
        FollowupChatActivity chat = openChat(this, "77");

        chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_SPEEDY_SEND_MESSAGE).performClick();
        Intent opened = shadowOf(chat).peekNextStartedActivityForResult().intent;
        QuickReplyPageActivity page = started(chat, QuickReplyPageActivity.class);
        RecyclerView list = (RecyclerView) ((ViewGroup) page.findViewById(R.id.drag_sort_list)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        page.findViewById(R.id.speedy_reply_header_layout).performClick();   // add one
        QuickReplyEditActivity edit = started(page, QuickReplyEditActivity.class);
        ((FloatingLabelEditText) edit.findViewById(R.id.speedy_reply_edit_content)).setInputWidgetText("Come back in a week");
        ((TopBarView) edit.findViewById(R.id.speedy_reply_edit_top_bar)).getRightTextView().performClick();   // save
        waitFor(edit::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);   // back on the list: it loads again
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> kept = new ArrayList<>();
        server.<JsonObject>store("quick-replies").values().forEach(r -> kept.add(r.get("content").getAsString()));
        assertEquals(List.of("Take it after meals", "Come back in a week"), kept);

        attachedRow(list, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent chosen = shadowOf(page).getResultIntent();
        shadowOf(chat).receiveResult(opened, Activity.RESULT_OK, chosen);
        assertEquals("Come back in a week", ((EditText) chat.findViewById(R.id.editContent)).getText().toString());
    }

    @Test
    public void deletedReplyLeavesTheListAtOnceAndTheService() throws Exception {
        reply(1, "Take it after meals");
        reply(2, "Come back in a week");
        FollowupChatActivity chat = openChat(this, "77");
        chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_SPEEDY_SEND_MESSAGE).performClick();
        QuickReplyPageActivity page = started(chat, QuickReplyPageActivity.class);
        RecyclerView list = (RecyclerView) ((ViewGroup) page.findViewById(R.id.drag_sort_list)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((TopBarView) page.findViewById(R.id.speedy_reply_top_bar)).getRightTextView().performClick();   // edit
        attachedRow(list, 0).findViewById(R.id.fl_pre_delete).performClick();
        attachedRow(list, 0).findViewById(R.id.fl_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Come back in a week", ((TextView) attachedRow(list, 0).findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> !server.store("quick-replies").containsKey("1"));
        assertEquals(Set.of("2"), server.store("quick-replies").keySet());
    }

    /** A quick reply of the doctor's in the service, after those there are. */
    private void reply(int id, String content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("iD", id);
        reply.addProperty("content", content);
        reply.addProperty("orderNum", id - 1);
        server.<JsonObject>store("quick-replies").put(String.valueOf(id), reply);
    }

    /** A patient's chat, opened from the patients tab. */
    static FollowupChatActivity openChat(FollowupJobsTestBase test, String patientId) throws Exception {
        test.patient(patientId, "Wang Fang", "rec-" + patientId, 0);
        MainTabActivity main = test.openPatientsTab();
        RecyclerView patients = patientsView(main).findViewById(R.id.patient_list);
        waitFor(() -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 1);
        PatientsTabTest.row(patients, 0).performClick();
        return started(main, FollowupChatActivity.class);
    }

    /** The button of the chat's "more" panel of the given item type. */
    static View chatButton(FollowupChatActivity chat, int itemType) {
        List<FollowupChatMoreItem> items = FollowupChatMoreItem.getFollowupChatMoreItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == itemType) {
                return attachedRow(chat.findViewById(R.id.followup_chat_more_area), i);
            }
        }
        throw new AssertionError("no chat button of type " + itemType);
    }
}
