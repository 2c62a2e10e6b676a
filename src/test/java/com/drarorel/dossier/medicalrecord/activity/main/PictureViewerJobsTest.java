package com.drarorel.dossier.medicalrecord.activity.main;

import static com.drarorel.dossier.RecordJobs.attachToNewNote;
import static com.drarorel.dossier.RecordJobs.find;
import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.openPicture;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.RecordJobs.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.ocrview.OcrCameraView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** A note's pictures from the record page: browsed in the viewer, edited and drawn on, recognition asked for, fetched when it is not on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class PictureViewerJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void theNotesPicturesAreBrowsedAndOneIsDrawnOnAndKept() throws Exception {
        String uid = saveRecord("Mo Yan");
        File picture = keptPicture("wound.png", 60, 60, Color.WHITE);
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        affix.setFilesize(String.valueOf(picture.length()));
        attachToNewNote(uid, affix);
        MedicalRecord_Affix second = new MedicalRecord_Affix();   // a second picture of the note
        second.setUid("affix-2");
        second.setMedicalrecorduid(uid);
        second.setFiletype("image");
        second.setFilepath(picture.getAbsolutePath());
        second.setCreatetime("2099-01-01 00:00:00");
        second.setStatus("1");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(second);
        EventAttachR link = new EventAttachR();
        link.setMedicalrecorduid(uid);
        link.setEventuid("note-1");
        link.setAttachuid("affix-2");
        link.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(link);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(page);
        SlidingViewPagerActivity viewer = viewerScreen.get();
        TextView count = viewer.findViewById(R.id.img_count);
        assertEquals("(1/2)", count.getText().toString());
        View edit = null;
        for (int i = 0; i < 20 && edit == null; i++) {   // offered once the picture has loaded
            idle();
            edit = menuItem(viewer, viewer.getString(R.string.common_edit));
        }
        assertNotNull("the viewer's menu offers to edit the picture", edit);
        viewer.findViewById(R.id.preview_image_more).performClick();
        edit.performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<EditImageActivity> editorScreen = Robolectric.buildActivity(EditImageActivity.class, request.intent).setup();
        EditImageActivity editor = editorScreen.get();
        for (int i = 0; i < 20 && ReflectionHelpers.getField(editor, "imageResult") == null; i++) {   // the picture is loaded off the main thread
            idle();
        }

        editor.findViewById(R.id.paintButton).performClick();   // the pen
        View canvas = editor.findViewById(R.id.showImageCompileView);
        float x = Util.getWidth(editor) / 2f;   // the picture's middle, where the view centres it
        float y = (Util.getHeight(editor) - Util.dip2px(editor, 96)) / 2f;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 10, y, 0));
        editor.findViewById(R.id.saveImage).performClick();
        for (int i = 0; i < 10 && !editor.isFinishing(); i++) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(viewer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        editorScreen.destroy();
        idle();
        assertEquals("the header keeps the note's date", TimeUtil.getTimeYMD(), ((TextView) viewer.findViewById(R.id.attachtype)).getText().toString());
        assertEquals("and its note", "备注：labs", ((TextView) viewer.findViewById(R.id.filedescription1)).getText().toString());

        MedicalRecord_Affix kept = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(
                shadowOf(editor).getResultIntent().getStringExtra(EditImageActivity.NEW_AFFIX_UID));
        assertNotEquals("a new picture is kept in the note", picture.getAbsolutePath(), kept.getFilepath());
        Bitmap drawn = BitmapFactory.decodeFile(kept.getFilepath());   // the picture with its stroke (the pen's layer over it)
        assertEquals(60, drawn.getWidth());
        java.util.List<MedicalRecord_Affix> note = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea("note-1", uid);
        assertEquals("the note holds the drawn picture in place of the first", 2, note.size());
        assertEquals(kept.getFilepath(), note.get(0).getFilepath());
        ((ViewPager) viewer.findViewById(R.id.awesomepager)).setCurrentItem(1);   // on to the note's next picture
        idle();
        assertEquals("(2/2)", count.getText().toString());
        viewerScreen.pause().stop().destroy();
    }

    @Test
    public void theViewerStillShowsThePictureAfterTheScreenTurns() throws Exception {
        String uid = saveRecord("Mo Yan");
        File picture = keptPicture("turned.png", 30, 30, Color.TRANSPARENT);
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        affix.setFilesize(String.valueOf(picture.length()));
        attachToNewNote(uid, affix);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(recordPage(main, uid));
        viewerScreen.recreate();   // the screen turns: its pages are restored by the system
        idle();
        SlidingViewPagerActivity viewer = viewerScreen.get();
        assertEquals("(1/1)", ((TextView) viewer.findViewById(R.id.img_count)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.show_image).getVisibility());
        viewerScreen.pause().stop().destroy();
    }

    @Test
    public void backAfterDrawingAsksBeforeTheDrawingIsGivenUp() throws Exception {
        String uid = saveRecord("Mo Yan");
        File picture = keptPicture("rash.png", 60, 60, Color.WHITE);
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        attachToNewNote(uid, affix);
        Intent request = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)   // as the viewer's edit item sends it
                .putExtra("ImagePath", picture.getAbsolutePath()).putExtra("AffixUid", "affix-1")
                .putExtra("MedicalRecordUid", uid).putExtra("EventUid", "note-1");
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, request).setup().get();
        for (int i = 0; i < 20 && ReflectionHelpers.getField(editor, "imageResult") == null; i++) {
            idle();
        }
        editor.findViewById(R.id.paintButton).performClick();
        View canvas = editor.findViewById(R.id.showImageCompileView);
        float x = Util.getWidth(editor) / 2f;
        float y = (Util.getHeight(editor) - Util.dip2px(editor, 96)) / 2f;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 10, y, 0));

        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("it asks whether to give up the drawing", ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the editor stays open while it asks", editor.isFinishing());
    }

    @Test
    public void aPictureOnlyTurnedIsNotDroppedWithoutAsking() throws Exception {
        File picture = keptPicture("chart.png", 40, 20, Color.TRANSPARENT);
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(EditImageActivity.IMAGE_PATH, picture.getAbsolutePath());   // as the viewer's edit item opens it
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        for (int i = 0; i < 20 && ReflectionHelpers.getField(editor, "imageResult") == null; i++) {
            idle();
        }
        editor.findViewById(R.id.rotateImage).performClick();
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse("the turn is not dropped without asking", editor.isFinishing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃当前修改？"));
    }

    @Test
    public void aPictureThatIsNotOnTheDeviceIsFetchedThroughTheStorageRedirect() throws Exception {
        String uid = saveRecord("Mo Yan");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, byte[]> storage = StandInApplication.server.store("oss-files");
        storage.put("medical/77/xray.png", png.toByteArray());   // uploaded from another device
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath("medical/77/xray.png");   // the storage path that the record keeps after its upload
        affix.setFilesize(String.valueOf(png.size()));
        attachToNewNote(uid, affix);
        File local = new File(IOUtils.getExternalDirForRecord(), "xray.png");
        local.delete();

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(page);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(local.toPath()));
        assertEquals(uid, viewerScreen.get().getIntent().getStringExtra("medicalrecorduid"));
        viewerScreen.pause().stop().destroy();
        storage.remove("medical/77/xray.png");
    }

    @Test
    public void recognitionIsAskedForAPictureAndItsResultShown() throws Exception {
        signIn();
        String uid = saveRecord("Mo Yan");
        File picture = keptPicture("labs.png", 30, 30, Color.TRANSPARENT);
        MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();   // taken with recognition off
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        affix.setFilesize(String.valueOf(picture.length()));
        attachToNewNote(uid, affix);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(page);
        SlidingViewPagerActivity viewer = viewerScreen.get();
        View recognise = viewer.findViewById(R.id.ocrstatus_img);
        assertEquals(View.VISIBLE, recognise.getVisibility());
        recognise.performClick();   // the server is asked whether this doctor may have pictures read: not yet
        idle();
        OcrCameraView guide = (OcrCameraView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        guide.findViewById(R.id.apply_btn).performClick();   // applies for it
        idle();
        assertEquals(Boolean.TRUE, StandInApplication.server.<Boolean>store("ocr-permissions").get("1001"));
        assertEquals(1, MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1").getOcrType());
        assertEquals(viewer.getString(R.string.ocr_waiting_to_upload),
                ((TextView) viewer.findViewById(R.id.ocrstatus_tv)).getText().toString());
        viewerScreen.pause().stop().destroy();

        System.setProperty("cos.endpoint", StandInApplication.server.baseUrl("cos"));   // where the pictures go up
        try {
            sync(main);   // the record and its picture go up, the recognition's result comes down
        } finally {
            System.clearProperty("cos.endpoint");
        }
        for (int i = 0; i < 20 && !"4".equals(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1").getOcrstatus()); i++) {
            idle();
        }
        while (shadowOf(main).getNextStartedActivity() != null) {   // the screens started before
            idle();
        }
        viewerScreen = openPicture(recordPage(main, uid));   // the record opened again
        viewer = viewerScreen.get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ocrstatus_img).getVisibility());
        viewer.findViewById(R.id.ocrstatus_img).performClick();   // the result: not read, and why
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No text was read from the picture (stand-in recognition)"));
        viewerScreen.pause().stop().destroy();
        StandInApplication.server.<Boolean>store("ocr-permissions").clear();
        StandInApplication.server.store("record-sync").remove(uid);
    }

    @Test
    public void aPathThatNoPictureHasOpensTheFirstPictureWithItsMenu() throws Exception {
        String uid = saveRecord("Mo Yan");
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(keptPicture("scan.png", 30, 30, Color.WHITE).getAbsolutePath());
        attachToNewNote(uid, affix);

        ActivityController<SlidingViewPagerActivity> viewerScreen = viewer(uid, "renamed.png");   // a path the note no longer has
        SlidingViewPagerActivity viewer = viewerScreen.get();
        View save = null;
        for (int i = 0; i < 20 && save == null; i++) {   // offered once the picture has loaded
            idle();
            save = menuItem(viewer, "保存到相册");
        }
        assertNotNull("the first picture is shown with its menu", save);
        assertEquals("备注：labs", ((TextView) viewer.findViewById(R.id.filedescription1)).getText().toString());
        viewer.findViewById(R.id.img_expand).performClick();   // the folded note opens, and folds again
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.scroll).getVisibility());
        viewer.findViewById(R.id.img_expand).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.scroll).getVisibility());
        viewerScreen.pause().stop().destroy();
    }

    @Test
    public void recognitionTappedAfterSigningInFromTheViewerOnAPictureWithNoStatusAsksForIt() throws Exception {
        String uid = saveRecord("Mo Yan");
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(keptPicture("blank.png", 30, 30, Color.WHITE).getAbsolutePath());
        affix.setOcrstatus(" ");   // no recognition status kept
        attachToNewNote(uid, affix);

        ActivityController<SlidingViewPagerActivity> viewerScreen = viewer(uid, affix.getFilepath());
        View recognise = viewerScreen.get().findViewById(R.id.ocrstatus_img);
        assertEquals("shown while signed out", View.VISIBLE, recognise.getVisibility());
        signIn();   // as from the login dialog that a tap opens
        recognise.performClick();
        idle();
        assertTrue("the recognition guide is offered", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() instanceof OcrCameraView);
        viewerScreen.pause().stop().destroy();
        StandInApplication.server.<Boolean>store("ocr-permissions").clear();
    }

    @Test
    public void aPictureBeingDeletedStaysInThePagerUntilTheDeleteIsDone() throws Exception {
        String uid = saveRecord("Mo Yan");
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(keptPicture("old.png", 30, 30, Color.WHITE).getAbsolutePath());
        attachToNewNote(uid, affix);

        ActivityController<SlidingViewPagerActivity> viewerScreen = viewer(uid, affix.getFilepath());
        SlidingViewPagerActivity viewer = viewerScreen.get();
        Object counts = ReflectionHelpers.getField(viewer, "picIndex");
        viewer.findViewById(R.id.delete_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {   // up to the tap's message: the delete starts
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int i = 0; i < 100 && ReflectionHelpers.getField(viewer, "picIndex") == counts; i++) {   // recounted last, off the main thread
            Thread.sleep(20);
        }
        Thread.sleep(100);
        View pager = viewer.findViewById(R.id.awesomepager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));   // lays out meanwhile
        idle();
        assertTrue(viewer.isFinishing());
        assertEquals(null, MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1"));
        viewerScreen.destroy();
    }

    @Test
    public void theOriginalOfAnEditedPictureIsShownFromItsRenamedCopy() throws Exception {
        String uid = saveRecord("Mo Yan");
        File renamed = keptPicture("before.xsl_png", 30, 30, Color.WHITE);   // the original as the device keeps it
        MedicalRecord_Affix original = new MedicalRecord_Affix();
        original.setUid("affix-0");
        original.setMedicalrecorduid(uid);
        original.setFiletype("image");
        original.setFilepath(new File(renamed.getParentFile(), "before.png").getAbsolutePath());
        original.setStatus("0");   // set aside by the edit
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(original);
        MedicalRecord_Affix edited = new MedicalRecord_Affix();
        edited.setFiletype("image");
        edited.setFilepath(keptPicture("after.png", 30, 30, Color.BLACK).getAbsolutePath());
        edited.setOriginalUid("affix-0");
        attachToNewNote(uid, edited);

        ActivityController<SlidingViewPagerActivity> viewerScreen = viewer(uid, edited.getFilepath());
        SlidingViewPagerActivity viewer = viewerScreen.get();
        View source = null;
        for (int i = 0; i < 20 && source == null; i++) {   // offered once the picture has loaded
            idle();
            source = menuItem(viewer, viewer.getString(R.string.get_source_image));
        }
        viewer.findViewById(R.id.preview_image_more).performClick();
        source.performClick();
        Intent browse = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Arrays.asList("file://" + renamed.getAbsolutePath()), browse.getStringArrayListExtra("urls"));
        viewerScreen.pause().stop().destroy();
    }

    /** The viewer as the record page opens it on the note "note-1", at this path. */
    private static ActivityController<SlidingViewPagerActivity> viewer(String uid, String path) throws InterruptedException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SlidingViewPagerActivity.class).putExtra("filepath", path)
                .putExtra("eventuid", "note-1").putExtra("medicalrecorduid", uid).putExtra("showsource", "MedicalRecordDetailActivity");
        ActivityController<SlidingViewPagerActivity> viewer = Robolectric.buildActivity(SlidingViewPagerActivity.class, open).setup();
        idle();
        return viewer;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The item of the viewer's menu with this text, or null. */
    private static View menuItem(SlidingViewPagerActivity viewer, String text) {
        ViewGroup menu = viewer.findViewById(R.id.parent_layout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) find(menu.getChildAt(i), TextView.class);
            if (label != null && text.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    /** A picture of one colour, written as PNG where the record's pictures are kept. */
    private static File keptPicture(String name, int width, int height, int colour) throws Exception {
        File picture = new File(IOUtils.getExternalDirForRecord(), name);
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
