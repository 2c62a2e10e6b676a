/*
 * Runs speech recognition behind a recording dialog and reports each piece of text and the end of
 * a session to an optional USCRecognizerDialogListener. Dialog events reach this class through the
 * inner r callback. The overridden superclass hooks push results, volume and end codes back to the
 * dialog and the listener. Recognized pieces collect in recognizedText, which is cleared when each
 * recording starts and read at the end to tell an empty session from a real one. show() must be
 * called to open the dialog.
 */
package cn.gardario.basic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.gardario.dialog.p;
import cn.gardario.dialog.r;
import cn.gardario.asr.o;
import cn.gardario.common.USCError;

public final class USCRecognizerDialog extends o {
	/**
	 * Cleared in onInitRecorder and appended in a(String, boolean). a(int) reads it to pick the
	 * no-sound text when nothing arrived.
	 */
	StringBuilder recognizedText = new StringBuilder();
	p recordingDialog;
	/**
	 * Lets d() run its steps only once. onStart and g() reset it.
	 */
	boolean started = false;
	USCRecognizerDialogListener listener;
	private r recognizerListener = new r() {

		@Override
		public void onStart() {
			started = false;
			// With no active, available network, the dialog gets the network error text instead of
			// a recorder start.
			if (isNetworkAvailable()) {
				recordingDialog.onInitRecorder();
			} else {
				recordingDialog.a("网络连接错误", true);
			}
		}

		@Override
		public void onSetting() {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			h.startActivity(intent);
			recordingDialog.dismiss();
		}

		@Override
		public void onSayOver() {
			c();
		}

		@Override
		public void onInitRecorder() {
			recognizedText.delete(0, recognizedText.length());
			b();
		}

		@Override
		public void onCancel() {
			USCRecognizerDialog.this.cancel();
			if (listener != null) {
				listener.onEnd(null);
			}
		}
	};

	/**
	 * init a RecoginizerDialog instance with context
	 * 
	 * @param context
	 *            Android context
	 */
	public USCRecognizerDialog(Context context, String appKey) {
		super(context, appKey);
		// The dialog is built with recognizerListener, so its events drive the callbacks above.
		recordingDialog = new p(context, recognizerListener);
		recordingDialog.setCanceledOnTouchOutside(false);
	}

	public void setListener(USCRecognizerDialogListener listener) {
		this.listener = listener;
	}

	final boolean isNetworkAvailable() {
	    ConnectivityManager connectivity = (ConnectivityManager) h
	    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    return info != null && info.isAvailable();
	}
	
	@Override
	protected void a(int ecode) {
		// The listener is told first. When the code maps to no USCError, an empty recognizedText
		// still leaves a message open instead of dismissing the dialog.
		USCError error = e.f(ecode);
		if (listener != null)
			listener.onEnd(error);
		
		if (error != null) {
			recordingDialog.a(error.msg, false);
		} else if ("".equals(recognizedText.toString())) {
			recordingDialog.a("没有听到声音", false);
		} else {
			recordingDialog.dismiss();
		}
	}

	@Override
	protected void a(String text, boolean isLast) {
		if (listener != null)
			listener.onResult(text, isLast);

		recognizedText.append(text);
	}

	@Override
	protected void b(int volume) {
		recordingDialog.a(volume);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		recordingDialog.cancel();
	}

	@Override
	protected void d() {
		if (!started) {
			c();
			started = true;
			recordingDialog.b();
		}
	}

	@Override
	protected void g() {
		started = false;
		recordingDialog.d();
	}

	public void show() {
		recordingDialog.show();	
	}

}
