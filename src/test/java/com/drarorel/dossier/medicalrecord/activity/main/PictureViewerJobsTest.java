package com.drarorel.dossier.medicalrecord.activity.main;

import static com.drarorel.dossier.RecordJobs.attachToNewNote;
import static com.drarorel.dossier.RecordJobs.find;
import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.inNotes;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** A note's picture from the record page: opened in the viewer, edited and drawn on, fetched when it is not on the device. */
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
    public void aPictureIsDrawnOnInTheEditorAndKept() throws Exception {
        String uid = saveRecord("Mo Yan");
        File picture = new File(IOUtils.getExternalDirForRecord(), "wound.png");   // where the record's pictures are kept
        picture.getParentFile().mkdirs();
        Bitmap white = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        affix.setFilesize(String.valueOf(picture.length()));
        attachToNewNote(uid, affix);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        ActivityController<SlidingViewPagerActivity> viewerScreen = openPicture(page);
        SlidingViewPagerActivity viewer = viewerScreen.get();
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
        idle();   // the picture is loaded off the main thread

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

        MedicalRecord_Affix kept = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(
                shadowOf(editor).getResultIntent().getStringExtra(EditImageActivity.NEW_AFFIX_UID));
        assertNotEquals("a new picture is kept in the note", picture.getAbsolutePath(), kept.getFilepath());
        Bitmap drawn = BitmapFactory.decodeFile(kept.getFilepath());   // the picture with its stroke (the pen's layer over it)
        assertEquals(60, drawn.getWidth());
        java.util.List<MedicalRecord_Affix> note = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea("note-1", uid);
        assertEquals("the note holds the drawn picture in place of the first", 1, note.size());
        assertEquals(kept.getFilepath(), note.get(0).getFilepath());
        viewerScreen.pause().stop().destroy();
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

    /** Taps the note's first picture on the record page and opens the viewer that it starts. */
    private static ActivityController<SlidingViewPagerActivity> openPicture(MedicalRecordDetailActivity page) throws InterruptedException {
        RecyclerView pictures = (RecyclerView) inNotes(page, R.id.media_list);
        RecyclerView.ViewHolder holder = pictures.getAdapter().createViewHolder(pictures, pictures.getAdapter().getItemViewType(0));
        pictures.getAdapter().bindViewHolder(holder, 0);
        while (shadowOf(page).getNextStartedActivity() != null) {   // the screens started before
            idle();
        }
        find(holder.itemView, R.id.main_image).performClick();
        for (int i = 0; i < 10 && shadowOf(page).peekNextStartedActivity() == null; i++) {   // the file is checked off the main thread
            idle();
        }
        ActivityController<SlidingViewPagerActivity> viewer = next(page, SlidingViewPagerActivity.class);
        idle();
        return viewer;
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
}
