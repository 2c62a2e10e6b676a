package com.drarorel.dossier.audio;

import java.io.File;
import java.io.IOException;

/**
 * Base of the Speex file writers: open a file, write the header, write encoded packets, close.
 * buildSpeexHeader lays out the 80-byte Speex header that SpeexDecoder reads back (sample rate at
 * 36, mode at 40, channels at 48, frame size at 56, frames per packet at 64).
 */
public abstract class AudioFileWriter {

	public abstract void close() throws IOException;

	public abstract void open(File file) throws IOException;

	public abstract void open(String filename) throws IOException;

	public abstract void writeHeader() throws IOException;

	public abstract void writePacket(byte[] data, int offset, int len) throws IOException;

	public static byte[] buildSpeexHeader(int sampleRate, int mode, int channels, boolean vbr, int nframes) {
		byte[] data = new byte[80];
		writeString(data, 0, "Speex   ");
		writeString(data, 8, "speex-1.2rc1");
		writeInt(data, 28, 1); // header version
		writeInt(data, 32, 80); // header size
		writeInt(data, 36, sampleRate);
		writeInt(data, 40, mode);
		writeInt(data, 44, 4); // mode bitstream version
		writeInt(data, 48, channels);
		writeInt(data, 52, -1); // bitrate: not given
		writeInt(data, 56, 160 << mode); // frame size: 160 samples narrowband, doubled per mode
		writeInt(data, 60, vbr ? 1 : 0);
		writeInt(data, 64, nframes);
		return data;
	}

	/** Little-endian, as SpeexDecoder.readInt reads it. */
	protected static void writeInt(byte[] buf, int offset, int v) {
		buf[offset] = (byte) (0xff & v);
		buf[offset + 1] = (byte) (0xff & (v >>> 8));
		buf[offset + 2] = (byte) (0xff & (v >>> 16));
		buf[offset + 3] = (byte) (0xff & (v >>> 24));
	}

	protected static void writeString(byte[] buf, int offset, String v) {
		byte[] b = v.getBytes();
		System.arraycopy(b, 0, buf, offset, b.length);
	}
}
