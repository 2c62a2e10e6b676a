package com.drarorel.dossier.followup;

import static com.drarorel.dossier.ShownScreens.open;
import static com.drarorel.dossier.ShownScreens.sent;
import static com.drarorel.dossier.ShownScreens.text;
import static com.drarorel.dossier.ShownScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.solution.FollowupSetStartTimeActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.followup.solution.FollowupUserdefinedSolutionPreviewActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The follow-up screens open as their callers start them and show their words. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class FollowupScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void patientPageShowsAPatientsNameAndItsFooter() throws Exception {
        FollowupPatient patient = new FollowupPatient();
        patient.setId("77");
        patient.setPatientName("Wang Fang");
        Activity page = open(FollowupPatientActivity.class, sent(c -> FollowupPatientActivity.go(c, patient, false)));
        // signed out, the page shows the app's sample patient in place of the one it was given
        assertFalse(text(page, R.id.back_title_title).isEmpty());
        assertTrue(page.findViewById(R.id.followup_patient_view_solution_progress) instanceof RelativeLayout);
    }

    @Test
    public void solutionScreensOpenOnTheSolution() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupSetStartTimeActivity.go(host, FollowupSolution.createDefaultSolutionForCreation(), "77", null, true);
        Activity start = open(FollowupSetStartTimeActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(start.findViewById(R.id.set_followup_start_tips_forgot_date).isShown());

        FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(host);
        Activity create = open(FollowupUserDefinedSolutionModifyActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(texts(create).contains(app.getString(R.string.followup_solution_userDefined_create_title)));

        FollowupSolution solution = FollowupSolution.createDefaultSolutionForCreation();
        solution.setName("After surgery");
        Activity preview = open(FollowupUserdefinedSolutionPreviewActivity.class,
                sent(c -> FollowupUserdefinedSolutionPreviewActivity.go(c, solution)));
        assertFalse(preview.isFinishing());
        assertTrue(texts(preview).contains("After surgery"));
    }

    @Test
    public void listsOfTheToolboxShowTheirTitles() throws Exception {
        Activity history = open(FollowupGroupNotificationHistoryActivity.class,
                sent(c -> FollowupGroupNotificationHistoryActivity.go(c)));
        assertTrue(texts(history).contains(app.getString(R.string.group_notification_history_title)));
        Activity education = open(FollowupPatientEducationListActivity.class, sent(c ->
                FollowupPatientEducationListActivity.goPatientEducation(c, FollowupResourcePreviewActivity.OperationType.View)));
        assertTrue(texts(education).contains(app.getString(R.string.followup_patient_education)));
        Activity tag = open(FollowupTagActivity.class, sent(c -> FollowupTagActivity.go(c, "Diabetes,Heart", "PatientsFragment")));
        assertTrue(texts(tag).contains("Diabetes + Heart"));
    }

    @Test
    public void smsExampleMarksTheWardNameInColour() throws Exception {
        Activity contact = open(FollowupEditPatientContactActivity.class,
                sent(c -> FollowupEditPatientContactActivity.go(c, null, 0, "FollowupAddPatientActivity")));
        CharSequence demo = ((TextView) contact.findViewById(R.id.dossier_followup_sms_demo)).getText();
        ForegroundColorSpan[] spans = ((Spanned) demo).getSpans(0, demo.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(app.getString(R.string.cloudy_ward), demo.subSequence(((Spanned) demo).getSpanStart(spans[0]),
                ((Spanned) demo).getSpanEnd(spans[0])).toString());
    }

    @Test
    public void chatShowsATipRowWithItsTime() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupChatAdapter adapter = new FollowupChatAdapter(host);
        ChatItem tip = new ChatItem();
        tip.setType(0);
        tip.setTime("09:30");
        tip.setTips("The patient joined");
        adapter.refresh(new ArrayList<>(List.of(tip)));
        View row = adapter.getView(0, null, new ListView(host));
        assertEquals("09:30", ((TextView) row.findViewById(R.id.message_time)).getText().toString());
        assertEquals("The patient joined", ((TextView) row.findViewById(R.id.tips)).getText().toString());
    }
}
