/*
 * Stand-in for the speech-recognition SDK's recording dialog (vendor jar, obfuscated name, not
 * served). It maps the recognizer's calls onto the states of VoiceDialog (whose onStart, run
 * when the dialog shows, starts a session).
 */
package cn.gardario.dialog;

import android.content.Context;

public class p extends VoiceDialog {

	public p(Context context, r listener) {
		super(context, listener);
	}

	/** Error or notice, with a network-settings button or a retry button. */
	public void a(String message, boolean hasSetting) {
		showSpinner(message, hasSetting);
	}

	/** Volume level 0 to 100 while recording. */
	public void a(int volume) {
		setVolume(volume);
	}

	/** Speech is over: waiting for the result. */
	public void b() {
		showProcessing();
	}

	/** Recording has started. */
	public void d() {
		showSpeakPrompt();
	}
}
