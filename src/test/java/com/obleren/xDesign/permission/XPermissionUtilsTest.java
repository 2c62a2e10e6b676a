package com.obleren.xDesign.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obleren.base.permissions2.PermissionRequestActivity;
import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XPermissionUtilsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> results = new ArrayList<>();
    private final XPermissionUtils.XPermissionCallback callback = new XPermissionUtils.XPermissionCallback() {
        public void onGranted() { results.add("granted"); }
        public void onDenied() { results.add("denied"); }
    };

    /**
     * Taps "grant" on the rationale and answers the system request with the given result; returns
     * the app-settings intent if one was started.
     */
    private Intent grantTappedAndSystemAnswers(int answer) {
        Intent settings = null;
        XPermissionUtils.checkAndRequestCameraPermission(activity, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        screen.onRequestPermissionsResult(1001, asked, new int[]{answer});
        // the system's own request screen is in the list too; only the app settings page matters
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
                settings = next;
            }
        }
        return settings;
    }

    @Test
    public void rationaleThenSystemGrantReportsGranted() {
        Intent next = grantTappedAndSystemAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("granted"), results);
        assertEquals(null, next);
    }

    @Test
    public void instantDenialOpensAppSettingsInsteadOfReporting() {
        Intent next = grantTappedAndSystemAnswers(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(), results);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }

    @Test
    public void heldPermissionSkipsTheRationale() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        XPermissionUtils.checkAndRequestCameraPermission(activity, callback);
        assertEquals(List.of("granted"), results);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
