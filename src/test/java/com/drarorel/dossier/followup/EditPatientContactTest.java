package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.google.gson.JsonObject;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** A patient added by name and phone: from the add-patient page, and from a record's page (then linked to the record). */
public class EditPatientContactTest extends FollowupJobsTestBase {

    @Before
    public void clearAdded() {
        server.store("followup-added-patients").clear();
    }

    @Test
    public void phoneEntryFromTheAddPageAddsThePatientAndGoesBackToThePatientsTab() throws Exception {
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        add.findViewById(R.id.write_phone_number_add_patient).performClick();
        FollowupEditPatientContactActivity edit = started(add, FollowupEditPatientContactActivity.class);
        ((EditText) edit.findViewById(R.id.dossier_followup_import_name)).setText("Zhao Min");
        ((EditText) edit.findViewById(R.id.dossier_followup_import_phone)).setText("139 0000 0088");
        edit.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject added = byMobile("13900000088");
        assertEquals("Zhao Min", added.get("patientName").getAsString());
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra(MainTabActivity.EXTRA_TAB, 0));

        // the same phone again: the service knows the patient, the page offers its chat and stays
        FollowupEditPatientContactActivity again = open(FollowupEditPatientContactActivity.class, new Intent(add,
                FollowupEditPatientContactActivity.class).putExtra(FollowupEditPatientContactActivity.FROM_WHICH_ACTIVITY, 2));
        ((EditText) again.findViewById(R.id.dossier_followup_import_name)).setText("Zhao Min");
        ((EditText) again.findViewById(R.id.dossier_followup_import_phone)).setText("13900000088");
        again.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(() -> again.getString(R.string.send_invitation).contentEquals(
                ((android.widget.Button) again.findViewById(R.id.followup_setting_confirm)).getText()));
        assertFalse(again.isFinishing());
        assertEquals(1, server.store("followup-patients").size());
    }

    @Test
    public void phoneEntryFromARecordPageAddsThePatientWithTheRecordAndOpensTheChat() throws Exception {
        String uid = RecordJobs.saveRecord("Qian Li");
        MainTabActivity main = openPatientsTab();
        MedicalRecordDetailActivity page = RecordJobs.recordPage(main, uid);
        page.findViewById(R.id.start_followup).performClick();   // no patient has the record yet
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        FollowupEditPatientContactActivity edit = started(page, FollowupEditPatientContactActivity.class);
        EditText name = edit.findViewById(R.id.dossier_followup_import_name);
        assertEquals("Qian Li", name.getText().toString());
        assertFalse(name.isEnabled());   // the record's name stays
        ((EditText) edit.findViewById(R.id.dossier_followup_import_phone)).setText("13900000099");
        edit.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject added = byMobile("13900000099");
        assertEquals(uid, added.get("medicalRecordUID").getAsString());
        Intent chat = shadowOf(edit).getNextStartedActivity();
        assertEquals(FollowupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Qian Li", ((FollowupPatient) chat.getParcelableExtra("patient")).getPatientName());
    }

    private JsonObject byMobile(String mobile) {
        for (Map.Entry<String, JsonObject> e : server.<JsonObject>store("followup-patients").entrySet()) {
            if (e.getValue().has("mobile") && mobile.equals(e.getValue().get("mobile").getAsString())) {
                return e.getValue();
            }
        }
        throw new AssertionError("no patient with " + mobile);
    }
}
