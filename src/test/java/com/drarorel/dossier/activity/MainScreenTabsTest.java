package com.drarorel.dossier.activity;

import static com.drarorel.dossier.ShownScreens.idle;
import static com.drarorel.dossier.ShownScreens.open;
import static com.drarorel.dossier.ShownScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.searchpatient.FollowupPatientSearchActivity;
import com.welveza.followup.conversationlist.PatientsAdapter;
import com.welveza.followup.conversationlist.PatientsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen's tabs and the signed-out entry open and show their words. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MainScreenTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void patientsTabSearchesAndItsRowsShowThePatient() throws Exception {
        MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        main.findViewById(R.id.tab_follow_up).performClick();
        idle();
        PatientsFragment patients = (PatientsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PatientsFragment).findFirst().get();
        patients.getView().findViewById(R.id.search_bar).performClick();
        assertEquals(FollowupPatientSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FollowupPatient patient = new FollowupPatient();
        patient.setId("77");
        patient.setPatientName("Wang Fang");
        patient.setMedicalRecordUID("r1");   // rows without a record are not drawn
        PatientsAdapter adapter = new PatientsAdapter();
        adapter.refresh(List.of(patient));
        FrameLayout parent = new FrameLayout(main);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Wang Fang", ((TextView) row.itemView.findViewById(R.id.patient_name)).getText().toString());
        idle();   // ButterKnife takes one click per main-loop turn
        row.itemView.findViewById(R.id.root_view).performClick();
        assertEquals(FollowupChatActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();   // its re-enabling of clicks runs now: a queue left at the test's end is dropped, later tests' taps with it
    }

    @Test
    public void userCentreTabHoldsTheDoctorsWorkstation() throws Exception {
        MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        assertTrue(((ViewGroup) main.findViewById(R.id.doctor_workstation_layout)).getChildCount() > 0);
    }

    @Test
    public void signedOutEntryOffersSignUpAndTryModeInWords() throws Exception {
        ActivityController<AccessControlActivity> controller =
                Robolectric.buildActivity(AccessControlActivity.class, new Intent(app, AccessControlActivity.class)).setup();
        try {
            AccessControlActivity entry = controller.get();
            idle();
            List<String> shown = texts(entry);
            assertTrue(shown.contains(((TextView) entry.findViewById(R.id.access_control_sign_up)).getText().toString()));
            assertTrue(shown.contains(((TextView) entry.findViewById(R.id.access_control_try_mode)).getText().toString()));
            entry.findViewById(R.id.access_control_try_mode).performClick();
            assertEquals(MainTabActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        } finally {
            controller.destroy();   // its login receiver stays on the app-wide broadcast manager until then
        }
    }
}
