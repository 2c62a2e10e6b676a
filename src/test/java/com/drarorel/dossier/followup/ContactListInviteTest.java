package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.domain.Contacts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Patients invited from the phone's contact list: those not yet the doctor's are offered, the chosen ones invited. */
public class ContactListInviteTest extends FollowupJobsTestBase {

    /** A content provider (the phone's contacts, its media store) that answers every query with the test's rows. */
    public static class Rows extends ContentProvider {
        public static String[] columns;
        public static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsNotYetPatientsAreInvitedAndBecomePatients() throws Exception {
        patient("77", "王芳", null, 0).addProperty("mobile", "13900000077");
        Rows.columns = new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA1};   // the phone's contacts
        Rows.rows = new Object[][] {{"1", "王芳", "+86 139-0000-0077"}, {"2", "孙悦", "139 0000 0055"}};
        Robolectric.setupContentProvider(Rows.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        add.findViewById(R.id.phone_number_add_patients).performClick();
        FollowupAddContactListPatientActivity list = started(add, FollowupAddContactListPatientActivity.class);
        ListView contacts = list.findViewById(R.id.contactList_listView);
        // the phone's two contacts, less 王芳 whom the service has already: a letter and 孙悦
        waitFor(() -> contacts.getAdapter().getCount() == 2);
        int row = contacts.getAdapter().getItem(0) instanceof Contacts ? 0 : 1;
        assertEquals("孙悦", ((Contacts) contacts.getAdapter().getItem(row)).getPatientName());
        contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
        list.findViewById(R.id.next).performClick();

        MultiFollowupSettingActivity invite = started(list, MultiFollowupSettingActivity.class);
        assertEquals("孙悦", ((TextView) invite.findViewById(R.id.multifollowupsetting_contact_container)).getText().toString());
        invite.findViewById(R.id.multifollowup_setting_confirm).performClick();
        waitFor(invite::isFinishing);
        JsonObject invited = server.<JsonObject>store("followup-patients").values().stream()
                .filter(p -> "孙悦".equals(p.get("patientName").getAsString())).findFirst().get();
        assertEquals("13900000055", invited.get("mobile").getAsString());
        Intent back = shadowOf(invite).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra(MainTabActivity.EXTRA_TAB, 0));
        assertEquals(2, server.store("followup-patients").size());
    }
}
