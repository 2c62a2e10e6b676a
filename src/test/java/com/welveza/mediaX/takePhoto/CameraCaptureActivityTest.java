package com.welveza.mediaX.takePhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveza.mediaX.R;
import com.welveza.mediaX.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureActivityTest {

	@Test
	public void singleShotIsSavedAndReturnedToTheCaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		final List<Intent> broadcasts = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.media.selected"));
		Intent intent = new Intent(app, CameraCaptureActivity.class)
				.putExtra("params", "{\"maxPhotoCount\":1,\"preview\":false,\"callbackId\":\"cb7\"}");
		CameraCaptureActivity activity = shoot(intent);
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		@SuppressWarnings("unchecked")
		List<LocalMedia> photos = (List<LocalMedia>) shadow.getResultIntent().getSerializableExtra("path");
		assertEquals(1, photos.size());
		assertTrue(new File(photos.get(0).getPath()).exists());
		assertEquals(1, broadcasts.size());
		assertEquals("cb7", broadcasts.get(0).getStringExtra("callbackId"));
		assertEquals(photos, broadcasts.get(0).getSerializableExtra("path"));
	}

	@Test
	public void croppingOpensTheCropScreenWithTheRequestedRatio() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(app, CameraCaptureActivity.class)
				.putExtra("params", "{\"maxPhotoCount\":1,\"cropping\":true,\"ratioX\":4,\"ratioY\":3}");
		CameraCaptureActivity activity = shoot(intent);
		Intent crop = null;
		for (int i = 0; i < 500 && crop == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			crop = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(10);
		}

		assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(4f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
		assertEquals(3f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
		assertTrue(new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).exists());
		assertFalse(activity.isFinishing());
	}

	private static CameraCaptureActivity shoot(Intent intent) {
		CameraCaptureActivity activity = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup().get();
		CameraSurfaceView surface = activity.findViewById(R.id.ps_camera_surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		activity.findViewById(R.id.camera_btn).performClick();
		return activity;
	}
}
