/*
 * Stand-in for the speech-recognition SDK's recognizer (vendor jar, obfuscated name `o`, not
 * served; the real one streams audio to the vendor's speech service). There is no speech service
 * here: starting a session reports that recording has started, and stopping it ends the session
 * with the error ERROR_NO_SERVICE and no text.
 */
package cn.gardario.asr;

import android.content.Context;

import cn.gardario.common.USCError;

public abstract class o {
	public static final int ERROR_NO_SERVICE = -1;

	/** Error table: code 0 is success (no error). */
	public static class e {
		public static USCError f(int code) {
			return code == 0 ? null : new USCError(code, "语音识别服务不可用");
		}
	}

	protected Context h;
	protected String appKey;
	protected String engine;
	protected int sampleRate = 16000;
	protected int frontVadTimeout;
	protected int backVadTimeout;
	private boolean recording;

	public o(Context context, String appKey) {
		this.h = context;
		this.appKey = appKey;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setVADTimeout(int frontTimeout, int backTimeout) {
		this.frontVadTimeout = frontTimeout;
		this.backVadTimeout = backTimeout;
	}

	/** Starts a session. */
	protected void b() {
		recording = true;
		g();
	}

	/** Stops recording; the session then ends. */
	protected void c() {
		if (recording) {
			recording = false;
			a(ERROR_NO_SERVICE);
		}
	}

	public void cancel() {
		recording = false;
	}

	/** Session end, with an error code (0: success). */
	protected void a(int errorCode) {
	}

	/** Recognized text. */
	protected void a(String text, boolean isLast) {
	}

	/** Volume level 0 to 100. */
	protected void b(int volume) {
	}

	/** End of speech detected. */
	protected void d() {
	}

	/** Recording has started. */
	protected void g() {
	}
}
