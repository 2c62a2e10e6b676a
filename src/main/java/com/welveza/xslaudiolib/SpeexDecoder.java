/*
 * Decodes a Speex stream to 16-bit mono PCM and plays it through an AudioTrack. readData reads an
 * 80-byte header, and readSpeexHeader parses it and builds the track. It then reads fixed-size
 * packets, decodes each with the native codec and writes the samples to the track. Other threads
 * set the pause and stop flags through synchronized accessors, and the loop polls them. The
 * listener hears of start, stop and error.
 */
package com.welveza.xslaudiolib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SpeexDecoder {
	private AudioTrack track;

	private boolean paused = false;

	protected Speex speexDecoder;

	private int frameSize;

	private int nframes;

	/**
	 * isStop() reads this flag inverted, so false here means decoding should go on.
	 */
	private boolean isStop = false;

	private InputStream mInputStream = null;

	public SpeexDecoderListener getSpeexDecoderListener() {
		return mSpeexDecoderListener;
	}

	public void setSpeexDecoderListener(
			SpeexDecoderListener mSpeexDecoderListener) {
		this.mSpeexDecoderListener = mSpeexDecoderListener;
	}

	private SpeexDecoderListener mSpeexDecoderListener = null;

	public SpeexDecoder(InputStream mInputStream) throws Exception {
		this.mInputStream = mInputStream;
	}

	public SpeexDecoder(File file) throws Exception {
		this(new FileInputStream(file));
	}

	private void initializeAndroidAudio(int sampleRate) throws Exception {
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative size is an error code. The track then stays null, so readData skips playback.
		if (minBufferSize < 0) {
			if (mSpeexDecoderListener != null) {
				this.mSpeexDecoderListener.onDecoderError();
			}
			return;
		}

		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

	public synchronized boolean isPaused() {
		return this.paused;
	}

	public synchronized boolean isStop() {
		return !isStop;
	}

	public synchronized void setStop(boolean stop) {
		isStop = stop;
	}

	public void readData() throws Exception {
		int header_Bytes = 80;
		byte[] headerBytes = new byte[255];
		byte[] aux = new byte[640];
		speexDecoder = new Speex();
		speexDecoder.init();
		InputStream dis = mInputStream;
		boolean failed = false;
		try {
			// The body runs at most once, because every path ends in break.
			while (true) {
				if (Thread.interrupted()) {
					dis.close();
					track.stop();
					break;
				}
				while (isPaused()) {
					if (track != null) {
						track.stop();
					}
					Thread.sleep(100L);
				}

				// Up to 80 bytes go into the 255-byte buffer, and a short read still counts as a
				// header. readSpeexHeader sets frameSize, nframes and the track.
				if ((dis.read(headerBytes, 0, header_Bytes) != -1)
						&& readSpeexHeader(headerBytes, 0, header_Bytes)) {
					if (track != null) {
						track.play();
						if (mSpeexDecoderListener != null) {
							mSpeexDecoderListener.onDecoderStart();
						}
						// Both sizes must lie in 1..640, the length of aux. Otherwise no packet is
						// read and playback ends.
						if (nframes > 0 && nframes <= aux.length
								&& frameSize > 0 && frameSize <= aux.length) {
							while (isStop()) {
								if (isPaused()) {
									track.pause();
									// Waits in 100 ms steps until resumed or stopped, then
									// restarts the track.
									while (isPaused() && isStop()) {
										Thread.sleep(100L);
									}
									track.play();
								}
								// Each packet is nframes bytes long. End of stream ends the loop
								// normally.
								if (dis.read(aux, 0, nframes) == -1) {
									break;
								}
								short[] decoded = new short[frameSize];
								int gotBytes = speexDecoder.decode(aux, decoded, frameSize);
								if (gotBytes > 0) {
									// The decode result is used as the count of shorts to write.
									// Zero or a negative result writes nothing.
									track.write(decoded, 0, gotBytes);
								}
							}
						}
						break;
					}
					break;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			if (mSpeexDecoderListener != null) {
				mSpeexDecoderListener.onDecoderError();
			}
		} finally {
			// Runs even on exceptions. Afterwards isStop() returns false, the codec is closed, and
			// the stream is closed. After an error the listener is not told of a normal stop.
			isStop = true;
			if ((track != null)) {
				if (mSpeexDecoderListener != null) {
					mSpeexDecoderListener.onDecoderStopping();
				}

				track.stop();
				track.release();
				track = null;
				if (mSpeexDecoderListener != null && !failed) {
					mSpeexDecoderListener.onDecoderStopped();
				}
			}
			speexDecoder.close();
			speexDecoder = null;
			dis.close();
		}
	}

	private boolean readSpeexHeader(byte[] headerBytes, int offset, int packetSize)
			throws Exception {
		if (packetSize != 80) {
			return false;
		}
		// Each field is a little-endian 32-bit int at a fixed offset from the header start. The
		// sample rate sizes and configures the track.
		byte channels = headerBytes[(offset + 40)];
		int sampleRate = readInt(headerBytes, offset + 36);
		int bitrate = readInt(headerBytes, offset + 48);
		nframes = readInt(headerBytes, offset + 64);
		frameSize = readInt(headerBytes, offset + 56);
		initializeAndroidAudio(sampleRate);

		return true;
	}

	protected static int readInt(byte[] data, int offset) {
		// Masking with 255 stops sign extension, so byte -1 becomes 255. For example, bytes 0x40,
		// 0x1F, 0, 0 give 64 | 31<<8 = 8000.
		int byte0 = 255 & data[offset];
		int byte1 = 255 & data[(offset + 1)];
		int byte2 = 255 & data[(offset + 2)];
		int byte3 = 255 & data[(offset + 3)];
		return byte0 | byte1 << 8 | byte2 << 16 | byte3 << 24;
	}

	/**
	 * Callbacks run on the thread that calls readData. The two stop callbacks fire only when a
	 * track was created, so a bad header or a buffer-size error sends no stop events.
	 */
	public static interface SpeexDecoderListener {
		public abstract void onDecoderError();

		public abstract void onDecoderStart();

		public abstract void onDecoderStopping();

		public abstract void onDecoderStopped();
	}
}
