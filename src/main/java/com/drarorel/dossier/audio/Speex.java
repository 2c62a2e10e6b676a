/*
 * Loads the native speex library once, when the class is first used, and exposes the codec as
 * native methods; init opens it at compression level 8. A load failure is only logged, so later
 * native calls throw UnsatisfiedLinkError.
 */
package com.drarorel.dossier.audio;

import com.drarorel.dossier.util.LogUtil;

/**
 * Wrapper for native Speex library.
 */
public class Speex {
    private static final String TAG = "Speex";

    // The compression level to use.
	private static final int DEFAULT_COMPRESSION = 8;


    static {
        try {
            System.loadLibrary("speex");
        } catch (Throwable e) {
            LogUtil.e(TAG, "", e);
        }
    }

	private void load() {
	}

	/**
	 * Initializes the Speex codec.
	 */
	public void init() {
		load();
		open(DEFAULT_COMPRESSION);
	}

    public native int open(int compression);
	
	public native int getFrameSize();
	
	public native int decode(byte[] encoded, short[] lin, int size);
	
	public native int encode(short[] lin, int offset, byte[] encoded, int size);
	
	public native void close();
}
