package com.drarorel.dossier.audio;

import android.util.Log;

import com.welveza.xslaudiolib.Speex;

import java.util.LinkedList;

/**
 * Encodes the PCM blocks that SpeexRecorder hands over with putData and writes them to the file
 * through OggSpeexWriter, on its own thread. It ends once recording is switched off and every
 * block taken so far is written. Every packet has the size of the first one, which the header
 * stores as the packet length that SpeexDecoder reads.
 */
public class SpeexEncoder implements Runnable {

	private static final String TAG = "SpeexEncoder";
	private static final int SAMPLE_RATE = 8000;
	private static final int MODE_NARROWBAND = 0;

	private final Object mutex = new Object();
	private final LinkedList<short[]> queue = new LinkedList<short[]>();
	private final String fileName;
	private volatile boolean isRecording;

	public SpeexEncoder(String fileName) {
		this.fileName = fileName;
	}

	public void putData(short[] data, int size) {
		if (size <= 0) {
			return;
		}
		short[] block = new short[size];
		System.arraycopy(data, 0, block, 0, size);
		synchronized (mutex) {
			queue.add(block);
			mutex.notify();
		}
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			mutex.notify();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public void run() {
		Speex speex = new Speex();
		OggSpeexWriter writer = new OggSpeexWriter(MODE_NARROWBAND, SAMPLE_RATE, 1, 1, false);
		byte[] encoded = new byte[1024];
		boolean packetSizeSet = false;
		try {
			speex.init();
			writer.open(fileName);
			while (true) {
				short[] block;
				synchronized (mutex) {
					while (queue.isEmpty() && isRecording) {
						mutex.wait();
					}
					if (queue.isEmpty()) {
						break;
					}
					block = queue.removeFirst();
				}
				int len = speex.encode(block, 0, encoded, block.length);
				if (len > 0) {
					if (!packetSizeSet) {
						writer.setNframes(len);
						packetSizeSet = true;
					}
					writer.writePacket(encoded, 0, len);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "encode voice error", e);
		} finally {
			try {
				writer.close();
			} catch (Exception closeError) {
				Log.e(TAG, "close writer error", closeError);
			}
			speex.close();
		}
	}
}
