package com.welveza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import rx.Observable;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class OperatorCheckCameraPermissionTest {

    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    private TestSubscriber<Void> tap() {
        TestSubscriber<Void> downstream = new TestSubscriber<>();
        Observable.just((Void) null)
                .lift(OperatorCheckCameraPermission.checkCameraPermission(activity))
                .subscribe(downstream);
        return downstream;
    }

    private String denyLatestAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        String title = ((TextView) alert.findViewById(R.id.alert_title)).getText().toString();
        alert.findViewById(R.id.alert_left_button).performClick();
        return title;
    }

    @Test
    public void grantedCameraAndStoragePassTheTapOn() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSubscriber<Void> downstream = tap();
        downstream.assertValueCount(1);
        downstream.assertNoErrors();
        downstream.assertNotCompleted();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedCameraOrStorageStopsTheTapSilently() {
        TestSubscriber<Void> downstream = tap();
        assertEquals(activity.getString(R.string.xsl_permission_camera_title), denyLatestAlert());
        downstream.assertNoValues();
        downstream.assertNoErrors();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        downstream = tap();
        assertEquals(activity.getString(R.string.xsl_permission_storage_title), denyLatestAlert());
        downstream.assertNoValues();
        downstream.assertNoErrors();
    }

    /** A device without a back-facing camera: Camera.open() answers null. */
    @Implements(Camera.class)
    public static class NoBackCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    private TestSubscriber<Void> tapBeforeRuntimePermissions() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            return tap();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void beforeRuntimePermissionsAnOpenableCameraPassesTheTap() {
        TestSubscriber<Void> downstream = tapBeforeRuntimePermissions();
        downstream.assertValueCount(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = NoBackCamera.class)
    public void beforeRuntimePermissionsAMissingCameraStopsTheTap() {
        TestSubscriber<Void> downstream = tapBeforeRuntimePermissions();
        downstream.assertNoValues();
        downstream.assertNoErrors();
    }
}
