package com.welveza.mediaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmartCameraActivityTest {

	@Test
	public void manualShotIsCroppedToTheFrameSavedAndOpenedInThePreview() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(app, SmartCameraActivity.class).putExtra("auto", false);
		SmartCameraActivity activity = Robolectric.buildActivity(SmartCameraActivity.class, intent).setup().get();

		activity.findViewById(R.id.camera_btn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent preview = null;
		for (int i = 0; i < 500 && preview == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			preview = shadow.getNextStartedActivity();
			Thread.sleep(10);
		}

		assertNotNull(preview);
		assertEquals(UCropActivity.class.getName(), preview.getComponent().getClassName());
		Uri input = preview.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		File photo = new File(input.getPath());
		assertTrue(photo.exists() && photo.length() > 0);
	}
}
