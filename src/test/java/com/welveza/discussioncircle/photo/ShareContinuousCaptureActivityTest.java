package com.welveza.discussioncircle.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.example.haozhixin.discussioncircle.R;
import com.welveza.discussioncircle.photo.photoutil.StringUtils;
import com.welveza.discussioncircle.photo.view.DossierSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareContinuousCaptureActivityTest {

    @Test
    public void shotsAreSavedAndHandedBack() throws Exception {
        ShareContinuousCaptureActivity activity = open(9);
        shoot(activity);
        activity.findViewById(R.id.quit).performClick();

        List<String> paths = result(activity);
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).exists());
    }

    @Test
    public void atTheLimitTheShutterOffersToFinish() throws Exception {
        ShareContinuousCaptureActivity activity = open(1);
        shoot(activity);
        activity.findViewById(R.id.camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定(1)", ((android.widget.TextView) activity.findViewById(R.id.quit)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, result(activity).size());
    }

    @Test
    public void eachPictureGetsASquareThumbnailOfHalfItsShorterSide() throws Exception {
        ShareContinuousCaptureActivity activity = open(9);
        shoot(activity); // the camera stand-in hands over no picture data; the camera hands over this one:
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.onCameraCaptured(jpeg.toByteArray());
        settle(activity, false);
        activity.findViewById(R.id.quit).performClick();

        List<String> paths = result(activity);
        assertEquals(2, paths.size());
        Bitmap thumbnail = BitmapFactory.decodeFile(StringUtils.getThumbnailImagePath(paths.get(1)));
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
    }

    private static ShareContinuousCaptureActivity open(int limit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContinuousCaptureActivity.class).putExtra("limit", limit);
        ShareContinuousCaptureActivity activity = Robolectric.buildActivity(ShareContinuousCaptureActivity.class, intent).setup().get();
        DossierSurfaceView surface = activity.findViewById(R.id.mSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    private static void shoot(ShareContinuousCaptureActivity activity) throws InterruptedException {
        activity.findViewById(R.id.camera_btn).performClick();
        settle(activity, false);
    }

    /** Runs the screen's saving task until its progress dialog closes, or until the screen has finished. */
    private static void settle(ShareContinuousCaptureActivity activity, boolean untilFinished) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (untilFinished ? activity.isFinishing() : !ShadowDialog.getLatestDialog().isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> result(ShareContinuousCaptureActivity activity) throws InterruptedException {
        settle(activity, true);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        return (List<String>) shadowOf(activity).getResultIntent().getSerializableExtra("picpaths");
    }
}
