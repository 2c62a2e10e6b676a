package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A patient's page from the chat, and the patient's settings: a switch, and deleting the patient. */
public class PatientPageTest extends FollowupJobsTestBase {

    @Test
    public void patientPageShowsContactsAndSettingsSwitchAndDeleteReachTheService() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        server.<JsonObject>store("followup-patients").get("77").addProperty("mobile", "13900000077");
        chat.findViewById(R.id.back_title_right_img).performClick();   // the chat's patient button
        FollowupPatientActivity page = started(chat, FollowupPatientActivity.class);
        ListView contacts = page.findViewById(R.id.followup_patient_contact_list);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0
                && contacts.getAdapter().getItem(contacts.getHeaderViewsCount()) instanceof PatientContact);
        PatientContact me = (PatientContact) contacts.getAdapter().getItem(contacts.getHeaderViewsCount());
        assertEquals("Wang Fang 13900000077", me.getName() + " " + me.getMobile());

        page.findViewById(R.id.back_title_right_text).performClick();
        FollowupPatientSetActivity settings = started(page, FollowupPatientSetActivity.class);
        CompoundButton consult = settings.findViewById(R.id.patient_consult_on_off);
        consult.setChecked(!consult.isChecked());
        boolean wanted = consult.isChecked();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);   // leaving the page sends the switch
        JsonObject kept = server.<JsonObject>store("followup-patients").get("77");
        waitFor(() -> kept.has("patientConsult"));
        assertEquals(wanted ? 1 : 0, kept.get("patientConsult").getAsInt());

        settings.findViewById(R.id.delete_patient).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertFalse(server.store("followup-patients").containsKey("77"));
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra(MainTabActivity.EXTRA_TAB, 0));   // the patients tab
    }

    @Test
    public void patientPageOfflineShowsTheKeptContacts() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        chat.findViewById(R.id.back_title_right_img).performClick();
        FollowupPatientActivity online = started(chat, FollowupPatientActivity.class);
        ListView kept = online.findViewById(R.id.followup_patient_contact_list);
        waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > kept.getHeaderViewsCount());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);   // the device goes offline
        chat.findViewById(R.id.back_title_right_img).performClick();
        FollowupPatientActivity page = started(chat, FollowupPatientActivity.class);
        ListView contacts = page.findViewById(R.id.followup_patient_contact_list);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > contacts.getHeaderViewsCount()
                && contacts.getAdapter().getItem(contacts.getHeaderViewsCount()) instanceof PatientContact);
        PatientContact me = (PatientContact) contacts.getAdapter().getItem(contacts.getHeaderViewsCount());
        assertEquals("Wang Fang", me.getPatientName());
    }

    @Test
    public void contactsAreKeptInADatabaseUpgradedFromAnOlderVersion() {
        SQLiteDatabase db = FollowupDao.getInstance().getWritableDatabase();
        db.execSQL("DROP TABLE family_member");   // the contacts table as version 16 left it
        db.execSQL("CREATE TABLE family_member (UserId TEXT NOT NULL, PatientId TEXT NOT NULL, PatientName TEXT, "
                + "RelationShip TEXT, Mobile TEXT, solutionInfo TEXT, HeadImgURL TEXT)");
        db.setVersion(16);
        db.close();
        FollowupDao.clossDao();
        PatientContact me = new PatientContact();
        me.setPatientName("Wang Fang");
        me.setID(7);
        FollowupDao.getInstance().insertFamilyList(Collections.singletonList(me), "77");
        assertEquals(1, FollowupDao.getInstance().loadFamilyList("77").size());
    }
}
