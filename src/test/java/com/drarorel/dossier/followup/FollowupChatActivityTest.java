package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.welveza.followup.conversationlist.PatientsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/**
 * The doctor-patient chat: a signed-in doctor opens a patient's chat, sees the patient's messages
 * from the follow-up service and sends a text that reaches it (stand-in: stubserver.FollowupRoutes).
 * Own sandbox with the stand-in's settings (util.AppUrls keeps the hosts it first reads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class FollowupChatActivityTest {
    private StandInServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = StandInApplication.server;
        app = RuntimeEnvironment.getApplication();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1001");
        account.addProperty("account", "13800000002");
        account.addProperty("password", "secret-1");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        server.<JsonObject>store("accounts").put("13800000002", account);
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        server.<JsonObject>store("profiles").put("1001", profile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_main_username_edt)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_main_pwd_edt)).setText("secret-1");
        login.findViewById(R.id.login_main_login_btn).performClick();
        waitFor(UserSystemUtil::hasUserLogin);
    }

    @Test
    public void doctorSeesPatientMessageAndSendsTextThatReachesTheService() throws Exception {
        server.<JsonObject>store("followup-patients").put("77", new JsonObject());
        JsonObject fromPatient = new JsonObject();
        fromPatient.addProperty("id", "5");
        fromPatient.addProperty("patientGroupId", "77");
        fromPatient.addProperty("fromUserType", "patient");
        fromPatient.addProperty("fromUserName", "Wang Fang");
        fromPatient.addProperty("content", "{\"content\":\"My sugar was 7.2 today\"}");
        server.<JsonObject>store("followup-messages").put("5", fromPatient);
        FollowupChatActivity chat = open("77");

        waitFor(() -> shownTexts(chat).contains("My sugar was 7.2 today"));
        ((EditText) chat.findViewById(R.id.editContent)).setText(" Take it after meals ");
        chat.findViewById(R.id.btnSend).performClick();

        waitFor(() -> shownTexts(chat).contains("Take it after meals"));
        assertEquals("", ((EditText) chat.findViewById(R.id.editContent)).getText().toString());
        List<String> sent = new ArrayList<>();
        for (JsonObject m : server.<JsonObject>store("followup-messages").values()) {
            if ("doctor".equals(m.get("fromUserType").getAsString())) {
                sent.add(m.get("patientGroupId").getAsString() + " " + m.get("content").getAsString());
            }
        }
        assertEquals(List.of("77 {\"content\":\"Take it after meals\"}"), sent);
    }

    /** Opens the chat through its go method, as the patient list does from its screen. */
    private FollowupChatActivity open(String patientId) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        patient.setPatientName("Wang Fang");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupChatActivity.go(list, patient, PatientsFragment.class.getSimpleName());
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(FollowupChatActivity.class, started).setup().get();
    }

    /** The texts of the chat list's rows as its adapter draws them. */
    private static List<String> shownTexts(FollowupChatActivity chat) {
        ListView list = chat.findViewById(R.id.access_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.txt_content);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
