package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.google.gson.JsonObject;
import com.welveza.followup.conversationlist.PatientsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/**
 * What the follow-up job tests share: a doctor signed in through LoginActivity against the backend
 * stand-in (own sandbox with StandInApplication, as the chat's test), the patients tab of the main
 * screen, the screen that a click started, and waiting for the service's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public abstract class FollowupJobsTestBase {
    protected StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = StandInApplication.server;
        for (String store : new String[] {"followup-patients", "followup-unread", "followup-messages",
                "followup-solutions", "solution-library", "quick-replies", "education-mine", "visits-time",
                "add-patient-entries", "record-contents", "education-library", "departments"}) {
            server.store(store).clear();   // the stand-in serves every test of the sandbox
        }
        FollowupDao.clossDao();   // singletons: this test's application gets its own databases
        UserDataBaseUpdateTool.changeUserDatabase();
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        RecordJobs.signIn(profile);
        // the signed-in doctor's database is made now: the tab reads it (the cached list) while the
        // service answers, and a first read that makes it can come after the service's list
        FollowupDao.getInstance().loadAllPatients();
    }

    /** The screens a test opened: destroyed after it, so that none of them reacts to the next test's events. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeDaos() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
        }
        opened.clear();
        FollowupDao.clossDao();
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    /** A patient of the doctor's in the follow-up service. */
    protected JsonObject patient(String id, String name, String recordUid, int unread) {
        JsonObject p = new JsonObject();
        p.addProperty("patientName", name);
        p.addProperty("medicalRecordUID", recordUid);
        server.<JsonObject>store("followup-patients").put(id, p);
        server.<Integer>store("followup-unread").put(id, unread);
        return p;
    }

    /** The main screen on its patients tab, as the tab bar opens it. */
    protected MainTabActivity openPatientsTab() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        opened.add(controller);
        MainTabActivity main = controller.get();
        main.findViewById(R.id.tab_follow_up).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PatientsFragment));
        // the tab shows its kept list and the service's as each comes: pulled once more, the
        // service's list comes last
        pullToRefresh(main);
        return main;
    }

    /**
     * Pulls the patients tab to refresh, after its first load: the loads after the first keep every
     * patient on the device (the first keeps only those with a record) and count those without one.
     */
    protected static void pullToRefresh(MainTabActivity main) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = patientsView(main).findViewById(R.id.patient_list);
        waitFor(() -> list.getAdapter() != null);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = patientsView(main).findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    /** The patients tab's own views (the records tab has views of the same ids). */
    protected static android.view.View patientsView(MainTabActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PatientsFragment).findFirst().get().getView();
    }

    /** The row of position i as the laid-out list holds it (for adapters that read the holder's position). */
    protected static android.view.View attachedRow(androidx.recyclerview.widget.RecyclerView list, int i) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The screen that the activity started last, created as the system would. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The screen of the intent, created as the system would. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** The text of the last toast (the app's toasts have their own view). */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    protected static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits up to 20 s of real time (the stand-in answers on its own threads). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(80);
        }
        assertTrue(done.call());
    }
}
