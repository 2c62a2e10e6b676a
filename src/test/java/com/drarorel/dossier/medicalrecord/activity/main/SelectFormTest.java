package com.drarorel.dossier.medicalrecord.activity.main;

import static com.drarorel.dossier.ShownScreens.idle;
import static com.drarorel.dossier.ShownScreens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FormSendWebViewActivity;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The forms list as a note's form button and the follow-up chat open it, with the doctor's forms from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class SelectFormTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signInWithAForm() {
        UserDataBaseUpdateTool.changeUserDatabase();
        StandInApplication.server.<String>store("tokens").put("p4-forms", "3301");
        NewUserInfoSharedPreference.saveUserToken(app, "p4-forms");
        JsonObject form = new JsonObject();
        form.addProperty("formName", "随访量表");
        form.addProperty("formUrl", StandInApplication.server.baseUrl("url.form") + "form/7");
        form.addProperty("formType", 0);   // an older form: the record and its submitter are added to its address
        form.addProperty("formIdentity", "f-7");
        StandInApplication.server.<JsonObject>store("forms").put("f-7", form);
    }

    @After
    public void clear() {
        StandInApplication.server.store("forms").clear();
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static ListView forms(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.select_form_list);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return list;
    }

    @Test
    public void aNotesFormIsFilledInForItsRecordAndTheChatSendsOneToThePatient() throws Exception {
        ActivityController<EditNoteActivity> noteScreen = RecordJobs.newNote();
        EditNoteActivity note = noteScreen.get();
        ((ViewGroup) note.findViewById(R.id.bottom_navigation_container)).getChildAt(4).performClick();   // the fifth button: a form
        Intent open = shadowOf(note).getNextStartedActivityForResult().intent;
        String uid = open.getStringExtra("uid");
        SelectFormActivity select = Robolectric.buildActivity(SelectFormActivity.class, open).setup().get();
        forms(select);
        Intent fill = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(FormWebViewActivity.class.getName(), fill.getComponent().getClassName());
        assertEquals("随访量表", fill.getStringExtra("TITLE"));
        assertTrue(fill.getStringExtra("URL"), fill.getStringExtra("URL").endsWith("form/7?submitPersonType=2&submitPersonID="
                + com.drarorel.dossier.dao.MedicalRecordDao.getInstance().findUserId(uid) + "&medicalRecordUID=" + uid));
        shadowOf(select).receiveResult(fill, Activity.RESULT_OK, new Intent().putExtra("uid", uid).putExtra("event_uid", "e-1"));
        assertTrue(select.isFinishing());   // the filled form goes back to the note
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("e-1", shadowOf(select).getResultIntent().getStringExtra("event_uid"));

        FollowupPatient patient = new FollowupPatient();
        patient.setPatientName("钱女士");
        SelectFormActivity chat = Robolectric.buildActivity(SelectFormActivity.class,
                sent(c -> SelectFormActivity.go(c, patient))).setup().get();
        forms(chat);
        Intent send = shadowOf(chat).getNextStartedActivity();
        assertEquals(FormSendWebViewActivity.class.getName(), send.getComponent().getClassName());
        FollowupResource resource = send.getParcelableExtra(FormSendWebViewActivity.RESOURCE);
        assertEquals("随访量表", resource.getResourceName());
        noteScreen.destroy();   // its presenter listens on the EventBus until then
    }
}
