package com.drarorel.dossier.followup.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderButtonTest {
	private Activity activity;
	private AudioRecorderButton button;
	private final String[] finished = new String[1];

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		button = new AudioRecorderButton(activity);
		activity.setContentView(button);
		button.setAudioFinishRecorderListener(activity, path -> finished[0] = path);
	}

	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void holdAndReleaseHandsTheRecordingToTheChat() throws Exception {
		shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(1200);
		touch(MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

		File file = new File(finished[0]);
		assertEquals(IOUtils.getExternalDirForRecord(), file.getParentFile());
		assertTrue(file.getName().endsWith(".amr"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aQuickReleaseIsTooShortAndDropsTheFile() {
		shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.recorder_dialog_label);
		assertEquals(activity.getString(R.string.followup_record_dialog_too_short), label.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(finished[0]);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusingTheMicrophoneRecordsNothing() {
		touch(MotionEvent.ACTION_DOWN);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_left_button).performClick();
		touch(MotionEvent.ACTION_UP);
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(activity.getString(R.string.xsl_permission_record_audio_denied), message.getText().toString());
		assertNull(finished[0]);
	}
}
