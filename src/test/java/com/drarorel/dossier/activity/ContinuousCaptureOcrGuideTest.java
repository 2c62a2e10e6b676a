package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.views.ocrview.OcrCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The record camera, as the records list's camera button opens it: the OCR guide of a first visit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class ContinuousCaptureOcrGuideTest {

    @Test
    public void firstVisitShowsTheOcrGuideOnceAndItsCloseDismissesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousCaptureActivity.class)
                .putExtra("source", "拍照建病历");
        ActivityController<ContinuousCaptureActivity> camera =
                Robolectric.buildActivity(ContinuousCaptureActivity.class, intent).setup();
        assertTrue(MySharedPreferences.isOcrFirstIn());
        camera.windowFocusChanged(true);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        OcrCameraView guide = (OcrCameraView) popup.getContentView();
        assertEquals(View.GONE, guide.findViewById(R.id.apply_btn).getVisibility());   // no OCR request on a first visit
        assertFalse(MySharedPreferences.isOcrFirstIn());

        guide.findViewById(R.id.close_view).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void shutterPressedWhileNoCameraIsOpenKeepsTheScreenOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ContinuousCaptureActivity camera = Robolectric.buildActivity(ContinuousCaptureActivity.class).setup().get();

        camera.findViewById(R.id.camera_btn).performClick();   // the surface has opened no camera
        assertFalse(camera.isFinishing());
    }
}
