/*
 * Shows the speech-input dialog by swapping the content view at each stage. A recording view shows
 * the speak prompt and volume, a shared waiting view covers preparing and processing, and an error
 * view offers a settings or replay button. The dialog listens to its own views and relays each
 * event to the external listener, first updating the display when the event starts a new stage. A
 * back press, a cancel from a view and losing window focus each dismiss the dialog and report
 * onCancel.
 */
package cn.gardario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class VoiceDialog extends Dialog implements DialogListener {
	protected RecordingView volumeView;
	protected WaitingView statusView;
	protected ErrorView spinnerView;
	protected RelativeLayout.LayoutParams layoutParams;

	private DialogListener listener;
	protected Context context;
	protected ThemeManager style;

	/**
	 * style.init must run before createLayoutParams, which reads style.width and style.height.
	 * requestWindowFeature comes before any setContentView, as Android requires.
	 */
	public VoiceDialog(Context context, DialogListener listener) {
		super(context);
		this.style = ThemeManager.getInstance();
		this.listener = listener;
		this.context = context;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		AssetManager am = context.getAssets();
		style.init(am, displayMetrics);
		createLayoutParams();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initStatusView();
	}

	/**
	 * 创建状态视图
	 */
	private void initStatusView() {
		// Created once and reused by every status screen, unlike the recording and error views,
		// which are rebuilt on each show.
		statusView = new WaitingView(context);
		statusView.setListener(this);
	}

	private void createLayoutParams() {
		layoutParams = new RelativeLayout.LayoutParams(style.width,
				style.height);
	}

	private void makeWindowTransparent() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showSpeakPrompt() {
		volumeView = new RecordingView(context);
		volumeView.setListener(this);
		volumeView.titleView.setText("请说出内容");
		setContentView(volumeView, layoutParams);
		makeWindowTransparent();
	}

	/**
	 * Ignored until showSpeakPrompt has created the recording view.
	 */
	public void setVolume(int volume) {
		if (volumeView != null) {
			volumeView.setVolumeLevel(volume);
		}
	}

	public void showStatus(final String message) {
		statusView.titleView.setText(message);
		setContentView(statusView, layoutParams);
		statusView.showSpinnerAnimation();
		makeWindowTransparent();
	}

	public void showSpinner(String message, boolean hasSetting) {
		spinnerView = new ErrorView(context);
		spinnerView.setListener(this);
		spinnerView.titleView.setText(message);

		if (hasSetting) {
			spinnerView.addSettingsButton();
		} else {
			spinnerView.addReplayButton();
		}
		setContentView(spinnerView, layoutParams);
		makeWindowTransparent();
	}

	public void showProcessing() {
		statusView.setTitleBackground(style.waitingDrawable);
		showStatus("正在处理……");
	}

	public void showPreparing() {
		statusView.setTitleBackground(style.stopDrawable);
		statusView.titleView.setText("准备录音 ……");
		setContentView(statusView, layoutParams);
		statusView.playCenterAnimation();
		makeWindowTransparent();
	}

	/**
	 * Dismisses without notifying the listener, unlike onCancel.
	 */
	@Override
	public void cancel() {
		statusView.hideAll();
		dismiss();
	}

	public void reshowSpeakPrompt() {
		showSpeakPrompt();
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onCancel() {
		this.dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onInitRecorder() {
		showPreparing();
		if (listener != null) {
			listener.onInitRecorder();
		}
	}

	@Override
	public void onSayOver() {
		showProcessing();
		if (listener != null) {
			listener.onSayOver();
		}
	}

	@Override
	public void onSetting() {
		if (listener != null) {
			listener.onSetting();
		}
	}

	@Override
	public void onStart() {
		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * Any loss of focus, such as another window appearing, is treated as a cancel.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			this.dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		}
	}
}
