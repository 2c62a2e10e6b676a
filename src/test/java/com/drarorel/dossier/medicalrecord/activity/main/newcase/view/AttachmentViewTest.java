package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.welveza.mediaX.Constants;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** A note's picture in the note editor (opened from a new record's page), and a tap on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class AttachmentViewTest {

    /** The DAOs are singletons on the database of the Application that made them: each test has its own. */
    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void pickedPictureShowsInTheNoteAndATapOpensTheViewer() throws Exception {
        MedicalRecordDetailActivity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MedicalRecordDetailActivity.class)).setup().get();
        idle();
        detail.findViewById(R.id.add_note).performClick();
        EditNoteActivity note = Robolectric.buildActivity(EditNoteActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        note.onActivityResult(188, Activity.RESULT_OK, new Intent().putExtra(Constants.EXTRA_MEDIA_PATHS, picked));
        AttachmentView shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {   // the picture is kept on a worker thread
            idle();
            Thread.sleep(50);
            shown = find(note.getWindow().getDecorView());
        }
        assertNotNull(shown);

        shown.findViewById(R.id.main_image).performClick();
        idle();
        Intent viewer = shadowOf(note).getNextStartedActivity();
        assertEquals(SlidingViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertNotNull(viewer.getStringExtra("filepath"));
    }

    /** The first attachment view that shows an attachment. */
    private static AttachmentView find(View view) {
        if (view instanceof AttachmentView && view.getTag() != null) {   // initData tags it with its attachment
            return (AttachmentView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AttachmentView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
