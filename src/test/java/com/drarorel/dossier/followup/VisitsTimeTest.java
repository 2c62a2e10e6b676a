package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.domain.VisitsTime;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Visiting hours from a patient's chat: set, kept by the service, their text put in the chat's box,
 * and shown again, as the service hands them back, when the screen is opened once more.
 */
public class VisitsTimeTest extends FollowupJobsTestBase {

    @Test
    public void chatsVisitingHoursButtonSavesTheHoursPutsThemInTheTextBoxAndShowsThemAgain() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        QuickRepliesTest.chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_VISITS_TIME).performClick();
        Intent opened = shadowOf(chat).peekNextStartedActivityForResult().intent;
        VisitsTimeActivity hours = started(chat, VisitsTimeActivity.class);
        ListView week = hours.findViewById(R.id.visits_time_list);
        View tuesday = week.getAdapter().getView(2, null, week);   // row 0 is the header
        tuesday.findViewById(R.id.pm).performClick();
        hours.findViewById(R.id.back_title_right_text).performClick();   // save

        waitFor(() -> server.store("visits-time").containsKey("mine")
                && shadowOf(hours).getResultCode() == Activity.RESULT_OK);   // the service kept them and answered
        int pmDays = 0;
        for (JsonElement day : server.<JsonArray>store("visits-time").get("mine")) {
            pmDays += day.getAsJsonObject().get("pm").getAsInt();
        }
        assertEquals(1, pmDays);
        assertEquals(Activity.RESULT_OK, shadowOf(hours).getResultCode());
        shadowOf(chat).receiveResult(opened, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
        assertTrue(((EditText) chat.findViewById(R.id.editContent)).getText().length() > 0);

        // opened again with nothing kept on the phone (as on another one): the service's week shows,
        // under the one header row that the screen puts above it
        MySharedPreferences.saveVisitsTime("");
        QuickRepliesTest.chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_VISITS_TIME).performClick();
        ListView again = started(chat, VisitsTimeActivity.class).findViewById(R.id.visits_time_list);
        waitFor(() -> {
            for (int i = 0; i < again.getAdapter().getCount(); i++) {
                if (((VisitsTime) again.getAdapter().getItem(i)).getPm() == 1) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(8, again.getAdapter().getCount());
        assertEquals(VisitsTime.TYPE_CONTENT, ((VisitsTime) again.getAdapter().getItem(1)).type);
    }

    @Test
    public void hoursChangedFromTheWorkstationOfferTheChangeToThePatientsAsANotice() throws Exception {
        patient("81", "Wang Fang", "rec-81", 0);
        openPatientsTab();
        waitFor(() -> !FollowupDao.getInstance().loadNormalPatients().isEmpty());
        // as the doctor's workstation opens the screen
        Intent workstation = new Intent(RuntimeEnvironment.getApplication(), VisitsTimeActivity.class);
        VisitsTimeActivity first = open(VisitsTimeActivity.class, workstation);
        ListView week = first.findViewById(R.id.visits_time_list);
        week.getAdapter().getView(2, null, week).findViewById(R.id.pm).performClick();
        first.findViewById(R.id.back_title_right_text).performClick();   // save, the first time
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> server.store("visits-time").containsKey("mine"));

        VisitsTimeActivity again = open(VisitsTimeActivity.class, workstation);
        ListView changed = again.findViewById(R.id.visits_time_list);
        changed.getAdapter().getView(3, null, changed).findViewById(R.id.am).performClick();
        again.findViewById(R.id.back_title_right_text).performClick();   // save the change
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.tip_visits_time_update), offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();   // send it to the patients

        waitFor(() -> server.<JsonElement>store("visits-time").containsKey("groupsSend")
                && "1".equals(server.<JsonElement>store("visits-time").get("groupsSend").getAsString()));
        waitFor(again::isFinishing);
    }
}
