package com.welveza.xslaudiolib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the native Speex codec (libspeex is an Android .so): a packet is the frame's
 * samples as little-endian 16-bit PCM. Decoded frames are kept for the test to read.
 */
@Implements(Speex.class)
public class ShadowSpeex {
	public static final List<short[]> decoded = new ArrayList<>();

	@Implementation
	protected int open(int compression) {
		return 0;
	}

	@Implementation
	protected int getFrameSize() {
		return 160;
	}

	@Implementation
	protected int encode(short[] lin, int offset, byte[] encoded, int size) {
		for (int i = 0; i < size; i++) {
			encoded[2 * i] = (byte) lin[offset + i];
			encoded[2 * i + 1] = (byte) (lin[offset + i] >> 8);
		}
		return size * 2;
	}

	@Implementation
	protected int decode(byte[] encoded, short[] lin, int size) {
		for (int i = 0; i < size; i++) {
			lin[i] = (short) ((encoded[2 * i] & 0xff) | (encoded[2 * i + 1] << 8));
		}
		synchronized (decoded) {
			decoded.add(lin.clone());
		}
		return size;
	}

	@Implementation
	protected void close() {
	}
}
