/*
 * Wraps a native Speex codec from the "speex" library. Callers run init() to open it at
 * compression 8, then use getFrameSize, encode and decode, and call close when done.
 */
package com.welveza.xslaudiolib;

import android.util.Log;

public class Speex {
	private static final int DEFAULT_COMPRESSION = 8;
	private static final String TAG = "Speex";
	public void init()
	{
		load();
		/* open the native codec with the default compression */
		open(DEFAULT_COMPRESSION);
	}
	
	static
	{
		// A load failure is only logged, so the class still initializes and the error shows up at
		// the first native call.
		try {
			System.loadLibrary("speex");
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private void load()
	{ 
	}
	public native int open(int compression);
	
	public native int getFrameSize();
	
	public native int decode(byte encoded[], short lin[], int size);
	
	public native int encode(short lin[], int offset, byte encoded[], int size);

	public native void close();

}
