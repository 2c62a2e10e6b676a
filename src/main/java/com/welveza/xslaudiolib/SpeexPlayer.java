/*
 * Plays Speex audio from a stream or a file path on a background thread and leaves decoding and
 * output to a SpeexDecoder. stopPlay sets the decoder's stop flag and isPlaying reads it.
 */
package com.welveza.xslaudiolib;

import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class SpeexPlayer {
	private String TAG = "SpeexPlayer";

	private SpeexDecoder speexdec = null;

	public SpeexPlayer(InputStream mInputStream) {
		try {
			speexdec = new SpeexDecoder(mInputStream);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

	}

	public SpeexPlayer(String filename) {
		try {
			// If the file is missing, the FileInputStream throws and the error is logged. speexdec
			// then stays null, so the later methods do nothing and isPlaying returns false.
			speexdec = new SpeexDecoder(new File(filename));
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	public void setSpeexDecoderListener(SpeexDecoder.SpeexDecoderListener listener) {
		if (speexdec != null) {
			speexdec.setSpeexDecoderListener(listener);
		}
	}

	public void startPlay() {
		RecordPlayThread rpt = new RecordPlayThread();
		// Each call starts another readData on the same decoder.
		new Thread(rpt).start();
	}

	public void stopPlay() {
		if (speexdec != null) {
			speexdec.setStop(true);
		}
	}

	public boolean isPlaying() {
		// This is true from construction until stopPlay is called or readData finishes.
		return speexdec != null && speexdec.isStop();
	}

	class RecordPlayThread extends Thread {
		public void run() {
			try {
				if (speexdec != null) {
					speexdec.readData();
				}
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	}
}
