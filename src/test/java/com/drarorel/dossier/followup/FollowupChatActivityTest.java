package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.persistentconnection.followup.jobs.AddNewMessageJob;
import com.google.gson.JsonObject;
import com.welveza.followup.conversationlist.PatientsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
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
        server.store("followup-messages").clear();   // the stand-in serves every test of the sandbox
        server.store("followup-patients").clear();
        FollowupDao.clossDao();   // a singleton: this test's application gets its own database
        app = RuntimeEnvironment.getApplication();
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        RecordJobs.signIn(profile);
    }

    @Test
    public void doctorSeesPatientMessageAndSendsTextThatReachesTheService() throws Exception {
        server.<JsonObject>store("followup-patients").put("77", new JsonObject());
        server.<JsonObject>store("followup-messages").put("5", patientMessage("5", "77", "My sugar was 7.2 today"));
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

    @Test
    public void pushedMessageShowsInItsOwnChatAndTheChatIsKeptOnTheDevice() throws Exception {
        server.<JsonObject>store("followup-patients").put("77", new JsonObject());
        server.<JsonObject>store("followup-messages").put("5", patientMessage("5", "77", "My sugar was 7.2 today"));
        FollowupChatActivity chat = open("77");
        waitFor(() -> shownTexts(chat).contains("My sugar was 7.2 today"));   // the chat has loaded

        // the persistent connection hands each new message to this job
        new AddNewMessageJob(patientMessage("6", "78", "Another patient").toString()).run();
        new AddNewMessageJob(patientMessage("7", "77", "Feeling better now").toString()).run();
        waitFor(() -> shownTexts(chat).contains("Feeling better now"));
        assertFalse(shownTexts(chat).contains("Another patient"));

        // the service has nothing now: the chat opened again shows what the device kept (written on its own thread)
        waitFor(() -> {
            List<FollowupChatMessageResult> kept = FollowupDao.getInstance().loadMessagesByPatientId("77").getMessageBody();
            return kept != null && kept.stream().anyMatch(m -> "7".equals(m.getId()));
        });
        server.store("followup-messages").clear();
        FollowupChatActivity again = open("77");
        waitFor(() -> shownTexts(again).contains("Feeling better now"));
        assertFalse(shownTexts(again).contains("Another patient"));
    }

    @Test
    public void chatOpenedAgainWithMoreThanAPageKeptShowsTheNewestMessages() throws Exception {
        server.<JsonObject>store("followup-patients").put("77", new JsonObject());
        server.<JsonObject>store("followup-messages").put("5", patientMessage("5", "77", "Message 5"));
        FollowupChatActivity chat = open("77");
        waitFor(() -> shownTexts(chat).contains("Message 5"));
        for (int i = 6; i <= 30; i++) {
            new AddNewMessageJob(patientMessage(String.valueOf(i), "77", "Message " + i).toString()).run();
        }
        waitFor(() -> {
            List<FollowupChatMessageResult> kept = FollowupDao.getInstance().loadMessagesByPatientId("77", "31").getMessageBody();
            return kept != null && kept.stream().anyMatch(m -> "30".equals(m.getId()));
        });

        // the service has nothing now: the chat shows the last page the device kept, oldest first
        server.store("followup-messages").clear();
        FollowupChatActivity again = open("77");
        waitFor(() -> shownTexts(again).contains("Message 30"));
        List<String> shown = shownTexts(again);
        assertEquals("Message 11", shown.get(0));
        assertEquals("Message 30", shown.get(shown.size() - 1));
    }

    @Test
    public void reopenedChatShowsTheServiceTimesAsTheAppWritesItsOwn() throws Exception {
        server.<JsonObject>store("followup-patients").put("77", new JsonObject());
        FollowupChatActivity chat = open("77");
        ((EditText) chat.findViewById(R.id.editContent)).setText("Take it after meals");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> shownTexts(chat).contains("Take it after meals"));
        String pattern = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
        assertTrue(shownTimes(chat).get(0).matches(pattern));   // the app's own row

        // a later answer that the device has not kept: once it shows, the rows are the service's page
        String sent = server.<JsonObject>store("followup-messages").keySet().iterator().next();
        String answer = String.valueOf(Long.parseLong(sent) + 1);
        server.<JsonObject>store("followup-messages").put(answer, patientMessage(answer, "77", "Thank you"));
        FollowupChatActivity again = open("77");
        waitFor(() -> shownTexts(again).equals(List.of("Take it after meals", "Thank you")));
        assertTrue(shownTimes(again).get(0), shownTimes(again).get(0).matches(pattern));
    }

    @Test
    public void refusedSendKeepsTheTextAndSaysWhy() throws Exception {
        FollowupChatActivity chat = open("99");   // a patient the service does not know
        ((EditText) chat.findViewById(R.id.editContent)).setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();

        waitFor(() -> "no such patient".equals(latestToast()));
        assertEquals("Hello", ((EditText) chat.findViewById(R.id.editContent)).getText().toString());
        assertFalse(shownTexts(chat).contains("Hello"));
    }

    /** The text of the last toast (the app's toasts have their own view). */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    private static JsonObject patientMessage(String id, String patientId, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("patientGroupId", patientId);
        message.addProperty("fromUserType", "patient");
        message.addProperty("fromUserName", "Wang Fang");
        message.addProperty("content", content.toString());
        return message;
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

    /** The times of the chat list's rows as its adapter draws them. */
    private static List<String> shownTimes(FollowupChatActivity chat) {
        ListView list = chat.findViewById(R.id.access_list);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView time = list.getAdapter().getView(i, null, list).findViewById(R.id.message_time);
            if (time != null) {
                times.add(time.getText().toString());
            }
        }
        return times;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {   // ends as soon as it holds; a busy machine may take seconds
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
