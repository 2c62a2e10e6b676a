package com.drarorel.dossier.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welveza.xslaudiolib.ShadowSpeex;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeex.class, instrumentedPackages = "com.welveza.xslaudiolib")
public class SpeexRecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordedVoiceIsWrittenAsSpeexFileAndPlayedBack() throws Exception {
		// The microphone gives 20 ms blocks counting up from 0.
		final java.util.concurrent.atomic.AtomicInteger blocks = new java.util.concurrent.atomic.AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			short next = 0;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < sizeInShorts; i++) {
					audioData[offsetInShorts + i] = next++;
				}
				blocks.incrementAndGet();
				return sizeInShorts;
			}
		});
		File file = new File(tmp.getRoot(), "voice.spx");
		final CountDownLatch stopped = new CountDownLatch(1);
		SpeexRecorder recorder = new SpeexRecorder(file.getPath());
		recorder.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {
			public void handleException() {}
			public void onRecorderStart() {}
			public void onRecorderStopping() {}
			public void onRecorderStopped() { stopped.countDown(); }
		});
		new Thread(recorder).start();
		recorder.setRecording(true);
		for (int i = 0; i < 500 && blocks.get() < 5; i++) {   // a few blocks, however busy the machine
			Thread.sleep(20);
		}
		recorder.setRecording(false);
		assertTrue(stopped.await(20, TimeUnit.SECONDS));
		// The encoder writes header and packets when it closes the file.
		long last = -1;
		for (int i = 0; i < 100 && (file.length() <= 80 || file.length() != last); i++) {
			last = file.length();
			Thread.sleep(200);
		}
		int frames = (int) ((file.length() - 80) / 320);
		assertTrue(frames > 0);

		final CountDownLatch played = new CountDownLatch(1);
		SpeexPlayer player = new SpeexPlayer(file.getPath());
		player.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
			public void onDecoderError() {}
			public void onDecoderStart() {}
			public void onDecoderStopping() {}
			public void onDecoderStopped() { played.countDown(); }
		});
		player.startPlay();
		assertTrue(played.await(20, TimeUnit.SECONDS));
		List<short[]> decoded = ShadowSpeex.decoded;
		assertEquals(frames, decoded.size());
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < 160; i++) {
				assertEquals((short) (f * 160 + i), decoded.get(f)[i]);
			}
		}
	}
}
