package cn.gardario.dialog;

/**
 * Events of the voice dialog's buttons and states.
 */
public interface DialogListener {
	void onCancel();

	void onInitRecorder();

	void onSayOver();

	void onSetting();

	void onStart();
}
