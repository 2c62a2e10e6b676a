package com.drarorel.dossier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

import java.util.concurrent.TimeUnit;

/** Test helper of the records jobs: records in the database, signing in, following started screens. */
public final class RecordJobs {

    private RecordJobs() {
    }

    /** A kept record (status 1) of this patient, as the record page saves it; its uid. */
    public static String saveRecord(String patientName) {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(SystemUtils.generateUUID());
        record.setPatientName(patientName);
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus(record.getUid(), "1");
        return record.getUid();
    }

    /** Builds and starts the screen that this activity started last, checking that it is of the given class. */
    public static <T extends Activity> ActivityController<T> next(ContextWrapper from, Class<T> type) throws InterruptedException {
        Intent intent = ((ShadowContextWrapper) Shadow.extract(from)).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Signs in through the login screen against the backend stand-in, as user 1001. */
    public static void signIn() throws Exception {
        signIn(null);
    }

    /**
     * Signs in through the login screen against the backend stand-in, as user 1001 with this profile (null: none
     * kept), and waits until the login has kept the profile: the login flag comes before the user id, and the
     * per-user settings of a screen opened in between go to another user's file.
     */
    public static void signIn(JsonObject profile) throws Exception {
        signIn("1001", "13800000002", profile);
    }

    /** Signs in as above, as this user with this mobile number. */
    public static void signIn(String userId, String mobile, JsonObject profile) throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("userId", userId);
        account.addProperty("account", mobile);
        account.addProperty("password", "secret-1");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        StandInApplication.server.<JsonObject>store("accounts").put(mobile, account);
        if (profile != null) {
            StandInApplication.server.<JsonObject>store("profiles").put(userId, profile);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_main_username_edt)).setText(mobile);
        EditText password = login.findViewById(R.id.login_main_pwd_edt);
        password.setText("secret-1");
        // the keyboard's done key: the button drops a click that comes within a second of the last test's
        password.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 20 && !userId.equals(UserSystemUtil.getCurrentUserId()); i++) {
            idle();
        }
        assertEquals(userId, UserSystemUtil.getCurrentUserId());
        assertTrue(UserSystemUtil.hasUserLogin());
    }

    /** The note that a new record's page opens from its add-note button (the page is closed again). */
    public static ActivityController<EditNoteActivity> newNote() throws InterruptedException {
        ActivityController<MedicalRecordDetailActivity> page = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MedicalRecordDetailActivity.class)).setup();
        idle();
        page.get().findViewById(R.id.add_note).performClick();
        ActivityController<EditNoteActivity> note = next(page.get(), EditNoteActivity.class);
        page.destroy();   // its presenter listens on the EventBus until then
        return note;
    }

    /** Opens the record's page from the records list (its gotoDetails). */
    public static MedicalRecordDetailActivity recordPage(Activity main, String uid) throws InterruptedException {
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");
        return next(main, MedicalRecordDetailActivity.class).get();
    }

    /** Taps an item of the record page's menu (the title bar's right button). */
    public static void menuItem(MedicalRecordDetailActivity page, int item) throws InterruptedException {
        ((TopBarView) page.findViewById(R.id.top_bar)).getRightImageView().performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    /** A note "note-1" of the record holding the attachment "affix-1", as the note editor keeps them. */
    public static void attachToNewNote(String recordUid, MedicalRecord_Affix affix) {
        affix.setUid("affix-1");
        affix.setMedicalrecorduid(recordUid);
        affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setStatus("1");
        affix.setUploadstatus("0");
        affix.setAttachmentuploadstatus("0");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        EventAttachR relation = new EventAttachR();
        relation.setMedicalrecorduid(recordUid);
        relation.setEventuid("note-1");
        relation.setAttachuid("affix-1");
        relation.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(relation);
        ChartTimeline note = new ChartTimeline();
        note.setUid("note-1");
        note.setMedicalrecorduid(recordUid);
        note.setItemcontent("labs");
        note.setItemdate(TimeUtil.getTimeYMD());
        note.setCreatetime(TimeUtil.gettimeYMDkkms());
        note.setUpdatetime(TimeUtil.gettimeYMDkkms());
        note.setEditstatus("0");
        note.setUploadstatus("0");
        note.setStatus("1");
        ChartTimelineDao.getInstance().insertChartTimeline(note);
    }

    /** The first view under this one with the id (an Integer) or of the class. */
    public static View find(View view, Object idOrType) {
        if (idOrType instanceof Integer ? view.getId() == (Integer) idOrType : ((Class<?>) idOrType).isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the record page's note list's rows (as the list lays them out) with this id. */
    public static View inNotes(MedicalRecordDetailActivity page, int id) {
        ListView notes = page.findViewById(R.id.note_list);
        for (int i = 0; i < notes.getAdapter().getCount(); i++) {
            View found = find(notes.getAdapter().getView(i, null, notes), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the note's first picture on the record page and opens the viewer that it starts. */
    public static ActivityController<SlidingViewPagerActivity> openPicture(MedicalRecordDetailActivity page) throws InterruptedException {
        RecyclerView pictures = (RecyclerView) inNotes(page, R.id.media_list);
        RecyclerView.ViewHolder holder = pictures.getAdapter().createViewHolder(pictures, pictures.getAdapter().getItemViewType(0));
        pictures.getAdapter().bindViewHolder(holder, 0);
        while (shadowOf(page).getNextStartedActivity() != null) {   // the screens started before
            idle();
        }
        find(holder.itemView, R.id.main_image).performClick();
        for (int i = 0; i < 20 && shadowOf(page).peekNextStartedActivity() == null; i++) {   // the file is checked (or fetched) off the main thread
            idle();
        }
        ActivityController<SlidingViewPagerActivity> viewer = next(page, SlidingViewPagerActivity.class);
        idle();
        return viewer;
    }

    /** Lets the main looper and the background work run for about a second. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Pulls the records list down, then runs the sync services that it starts, as the system would. */
    public static void sync(MainTabActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        run(UploadService.class);
        run(DownloadService.class);
        for (int i = 0; i < 3; i++) {
            idle();
        }
    }

    private static <T extends Service> void run(Class<T> type) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 30 && started == null; i++) {   // the download starts when the upload is done
            idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
        }
        assertTrue(type.getSimpleName() + " started", started != null);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        idle();
    }
}
