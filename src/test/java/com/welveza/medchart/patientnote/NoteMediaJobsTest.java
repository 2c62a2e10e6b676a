package com.welveza.medchart.patientnote;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.inNotes;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.openPicture;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.views.DossierSurfaceView;
import com.welveza.xslaudiolib.ShadowSpeex;
import com.drarorel.dossier.activity.VoiceRecordActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** A note's pictures, voice and fields, added from the record page's new note (EditNoteActivity); a record made with the records tab's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = ShadowSpeex.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application", "com.welveza.xslaudiolib"})
public class NoteMediaJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void picturesTakenWithTheCameraAreKeptInTheNewNote() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String uid = saveRecord("Qin Lan");
        ActivityController<MedicalRecordDetailActivity> pageScreen = recordPageScreen(uid);
        MedicalRecordDetailActivity page = pageScreen.get();
        EditNoteActivity note = newNote(page);

        ((ViewGroup) note.findViewById(R.id.bottom_navigation_container)).getChildAt(1).performClick();   // the camera
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(ContinuousCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<ContinuousCaptureActivity> camera =
                Robolectric.buildActivity(ContinuousCaptureActivity.class, request.intent).setup();
        shoot(camera.get());
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        shadowOf(note).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        camera.destroy();
        idle();

        RecyclerView list = note.findViewById(R.id.main_list);
        assertEquals("header, the picture, footer", 3, list.getAdapter().getItemCount());
        note.findViewById(R.id.back_title_right_submit_text).performClick();   // save
        pageScreen.pause().resume();   // back on the record page
        idle();
        List<MedicalRecord_Affix> kept = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(noteUid(note), uid);
        assertEquals(1, kept.size());
        assertEquals("image", kept.get(0).getFiletype());
        assertNotNull("the record page shows the note's picture", inNotes(page, R.id.media_list));
    }

    @Test
    public void aNoteWhoseFieldsCannotBeWrittenIsReportedUnsaved() throws Exception {
        signIn();
        UserTemplateField field = new UserTemplateField();   // a note field of the doctor's template
        field.setUserId(1001);
        field.setTemplateFieldUid("field-bp");
        field.setTemplateFieldName("Blood pressure");
        field.setTemplateFieldParentID(3);
        field.setTemplateFieldUseableStatus(1);
        UserTemplateFieldsDao.getInstance().insertNew(Collections.singletonList(field));
        EditNoteActivity note = newNote(recordPageScreen(saveRecord("Qin Lan")).get());
        SQLiteDatabase db = DossierBaseHelper.getDossierBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("CREATE TRIGGER full BEFORE INSERT ON user_templatevalues BEGIN SELECT RAISE(ABORT, 'full'); END");   // the disk is full

        ((EditText) note.findViewById(R.id.custom_field_value)).setText("120/80");
        note.findViewById(R.id.back_title_right_submit_text).performClick();   // save
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(note.getString(com.obleren.R.string.common_save_fail), toast.getText().toString());
    }

    @Test
    public void theRecordsTabsCameraMakesARecordOfThePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        main.findViewById(R.id.camera_button).performClick();
        idle();
        ActivityController<ContinuousCaptureActivity> camera = next(main, ContinuousCaptureActivity.class);
        shoot(camera.get());
        MedicalRecordDetailActivity page = next(camera.get(), MedicalRecordDetailActivity.class).get();   // the new record
        String uid = page.getIntent().getStringExtra("uid");
        assertEquals(1, MedicalRecord_AffixDao.getInstance().loadAllAttachments(uid).size());
        assertNotNull("the record page shows the picture", inNotes(page, R.id.media_list));
        assertNotNull("the record is kept", com.drarorel.dossier.dao.MedicalRecordDao.getInstance().findMedicalRecord(uid));
        camera.destroy();
    }

    @Test
    public void aRecordedVoiceNoteIsKeptAndPlaysBackFromTheRecordPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {   // the microphone: a steady tone
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                java.util.Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1200);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInShorts;
            }
        });
        ShadowSpeex.decoded.clear();
        String uid = saveRecord("Qin Lan");
        ActivityController<MedicalRecordDetailActivity> pageScreen = recordPageScreen(uid);
        MedicalRecordDetailActivity page = pageScreen.get();
        EditNoteActivity note = newNote(page);

        ((ViewGroup) note.findViewById(R.id.bottom_navigation_container)).getChildAt(2).performClick();   // the voice
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(VoiceRecordActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<VoiceRecordActivity> recorder = Robolectric.buildActivity(VoiceRecordActivity.class, request.intent).setup();
        recorder.get().findViewById(R.id.record_start).performClick();
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        recorder.get().findViewById(R.id.record_start).performClick();   // stop: the clip is handed back once written
        for (int i = 0; i < 100 && !recorder.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.get().isFinishing());
        shadowOf(note).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recorder.get()).getResultIntent());
        recorder.destroy();
        note.findViewById(R.id.back_title_right_submit_text).performClick();   // save
        pageScreen.pause().resume();
        idle();

        List<MedicalRecord_Affix> kept = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(noteUid(note), uid);
        assertEquals(1, kept.size());
        assertEquals("record", kept.get(0).getFiletype());
        java.io.File clip = new java.io.File(kept.get(0).getFilepath());
        for (int i = 0; i < 100 && clip.length() <= 80; i++) {   // the encoder ends the file after the stop
            Thread.sleep(50);
        }
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(page);   // the voice note in the viewer
        SlidingViewPagerActivity viewer = viewerScreen.get();
        idle();
        viewer.findViewById(R.id.loding_image).performClick();   // play
        for (int i = 0; i < 200 && ShadowSpeex.decoded.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the voice note is decoded and played", ShadowSpeex.decoded.isEmpty());
        assertEquals(1200, ShadowSpeex.decoded.get(0)[0]);
        viewerScreen.pause().stop().destroy();
    }

    /** Takes a picture with Robolectric's camera and saves it. */
    private static void shoot(ContinuousCaptureActivity camera) throws InterruptedException {
        DossierSurfaceView surface = camera.findViewById(R.id.mSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.camera_btn).performClick();
        for (int i = 0; i < 20 && !"确定(1)".contentEquals(((android.widget.TextView) camera.findViewById(R.id.quit)).getText()); i++) {
            idle();
        }
        camera.findViewById(R.id.quit).performClick();
        for (int i = 0; i < 20 && !camera.isFinishing(); i++) {
            idle();
        }
    }

    /** The record's page, opened from the records list. */
    private static ActivityController<MedicalRecordDetailActivity> recordPageScreen(String uid) throws InterruptedException {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");
        return next(main, MedicalRecordDetailActivity.class);
    }

    private static EditNoteActivity newNote(MedicalRecordDetailActivity page) throws InterruptedException {
        page.findViewById(R.id.add_note).performClick();
        EditNoteActivity note = next(page, EditNoteActivity.class).get();
        idle();   // the attachment list is set up after its first layout
        return note;
    }

    private static String noteUid(EditNoteActivity note) throws Exception {
        java.lang.reflect.Field presenter = EditNoteActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return ((EditNotePresenter) presenter.get(note)).getNoteId();
    }
}
