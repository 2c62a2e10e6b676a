package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.welveza.xslaudiolib.ShadowSpeex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeex.class, instrumentedPackages = "com.welveza.xslaudiolib")
public class VoiceRecordActivityTest {
	private ActivityController<VoiceRecordActivity> controller;
	private VoiceRecordActivity activity;

	@Before
	public void setUp() {
		// The microphone gives silent 20 ms blocks.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInShorts;
			}
		});
		controller = Robolectric.buildActivity(VoiceRecordActivity.class).setup();
		activity = controller.get();
	}

	private void grantMicrophone() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	private static String latestToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void recordThenStopReturnsTheSpeexFileAndItsLength() throws Exception {
		grantMicrophone();
		activity.findViewById(R.id.record_start).performClick();
		assertTrue(activity.isRecording);
		Thread.sleep(1200);
		// The once-a-second tick counts the recorded seconds.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		activity.findViewById(R.id.record_start).performClick();
		// The clip goes back once the recorder has stopped and the file is written.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(result.getIntExtra("audioTime", 0) >= 1);
		File file = new File(result.getStringExtra("audioFilePath"));
		assertTrue(file.getName().endsWith(".spx"));
		// The encoder has written the 80-byte Speex header and the packets by then.
		assertTrue(file.length() > 80);
	}

	@Test
	public void aStopRightAfterTheStartSaysTheClipIsTooShort() throws Exception {
		grantMicrophone();
		activity.findViewById(R.id.record_start).performClick();
		Thread.sleep(100);
		activity.findViewById(R.id.record_start).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.record_too_short), latestToast());
		// The short clip is not handed back; the screen stays for another try.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusingTheMicrophoneKeepsTheScreenIdle() {
		activity.findViewById(R.id.record_start).performClick();
		// Without the grant the app asks first; its deny button refuses.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_left_button).performClick();
		assertFalse(activity.isRecording);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.xsl_permission_record_audio_denied), latestToast());
	}

	@Test
	public void cancelWhileRecordingDeletesTheClipAfterConfirmation() throws Exception {
		grantMicrophone();
		activity.findViewById(R.id.record_start).performClick();
		File file = new File(activity.audioFilePath);
		Thread.sleep(300);
		activity.findViewById(R.id.cancel).performClick();
		assertFalse(activity.isFinishing());
		// Its negative button gives the clip up.
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		Thread.sleep(500);
		assertFalse(file.exists());
	}
}
