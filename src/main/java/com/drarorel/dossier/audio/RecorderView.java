/*
 * Drives a hold-to-record button together with its timer text, seconds label and play icon, and
 * reports user actions to a RecorderListener. A checked flag records whether a recording exists.
 * While it is false, pressing starts a timer and asks the listener to start recording, and
 * releasing stops the timer and reports the elapsed seconds. While it is true, pressing clears the
 * UI and asks the listener to delete, and releasing restores the record prompt and clears the
 * flag. init must run before any other method, because it binds every view the handlers use.
 */
package com.drarorel.dossier.audio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音控件(封装了层操作以及监听事务)
 * 
 */
public class RecorderView {
	private CheckBox btnRecoder = null;
	private TextView txtSeconds = null;
	private TextView txtTimer = null;
	private Timer timer = null;
	private int seconds = 0;
	private ImageView imgPlay = null;

	private Activity mActivity = null;
	private RecorderListener mRecorderListener = null;
	private SpeexRecorder mSpeexRecorder = null;
	private Handler handler = new Handler();
	
	private int color = 0;

	public RecorderListener getmRecorderListener() {
		return mRecorderListener;
	}

	public void setmRecorderListener(RecorderListener mRecorderListener) {
		this.mRecorderListener = mRecorderListener;
	}

	public RecorderView(Activity activity) {
		mActivity = activity;
		color = activity.getResources().getColor(R.color.titie_text_bg);
	}

	/**
	 * Tracks whether a finished recording exists; it is separate from the CheckBox's own checked
	 * state, which the touch handlers only log.
	 */
	private boolean checked = false;

	/**
	 * Puts the widget into the has-recording state for an existing recording of s seconds.
	 * Requires init to have run first.
	 */
	public void initAAAAAAAAA(int s) {
		imgPlay.setVisibility(View.VISIBLE);
		txtTimer.setTextColor(Color.BLACK);
		if (s > 9) {
			txtTimer.setText("" + s);
		} else {
			txtTimer.setText("0" + s);
		}
		txtSeconds.setTextColor(Color.BLACK);
		seconds = s;
		btnRecoder.setChecked(true);
		checked = true;
		btnRecoder.setText("删除录音");
	}

	public interface RecorderListener {
		void stopRecord(int seconds);

		void close();

		void play(int seconds);

		void deleteRecord();

		SpeexRecorder startRecord();
	}

	public void init(View layout) {
		btnRecoder = (CheckBox) layout.findViewById(R.id.btn_recorder);
		txtTimer = (TextView) layout.findViewById(R.id.txt_timer);
		txtSeconds = (TextView) layout.findViewById(R.id.txt_seconds);
		imgPlay = (ImageView) layout.findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorderListener != null)
					mRecorderListener.play(seconds);
			}
		});
		btnRecoder.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Stops parent views from intercepting the rest of this touch sequence during a
				// long press, so a parent cannot take over the gesture mid-recording.
				v.getParent().requestDisallowInterceptTouchEvent(true);

				return false;
			}
		});
		btnRecoder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.d("", "down" + btnRecoder.isChecked());
					// Pressing while a recording exists resets the button to its record prompt and
					// zeroes the timer text. The flag is cleared only on release below.
					if (checked) {
						btnRecoder
								.setBackgroundResource(R.drawable.button_press_to_record);
						btnRecoder.setText("按住开始录音(最长30秒)");
						btnRecoder.setTextColor(Color.WHITE);
						Log.d("", "删除录音文件");
						txtTimer.setTextColor(color);
						txtSeconds.setTextColor(color);
						imgPlay.setVisibility(View.GONE);
						txtTimer.setText("00");
						if (mRecorderListener != null) {
							mRecorderListener.deleteRecord();
						}
					} else {
						Log.d("", "开始录音");
						btnRecoder
								.setBackgroundResource(R.drawable.button_recording);
						btnRecoder.setText("录制中...");
						btnRecoder.setTextColor(Color.WHITE);
						// Counting starts at 1, and 01 is shown only when a new timer is created.
						seconds = 1;
						if (timer == null) {
							timer = new Timer();
							txtTimer.setText("01");
						}
						// Each tick runs on the UI thread through runOnUiThread. Holding for 3.5
						// seconds gives ticks at 1, 2 and 3 seconds, so seconds ends at 4.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										seconds++;
										if (seconds > 9) {
											txtTimer.setText("" + seconds);
										} else {
											txtTimer.setText("0" + seconds);
										}
										// At 30 the timer is cancelled and a toast appears, but
										// recording is not stopped here; release still reports the
										// count.
										if (seconds == 30) {
											timer.cancel();
											Toast toast = Toast.makeText(
													mActivity, "最长录音30秒",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										}
									}
								});
							}
						}, 1000, 1000);

						if (mRecorderListener != null) {
							// The listener supplies the recorder. Its stop callbacks post view
							// changes through the handler created with this object, so they run on
							// that handler's looper.
							mSpeexRecorder = mRecorderListener.startRecord();
							if (mSpeexRecorder != null) {
								mSpeexRecorder.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {

									@Override
									public void handleException() {

									}

									@Override
									public void onRecorderStart() {

									}

									@Override
									public void onRecorderStopping() {
										handler.post(new Runnable() {

											@Override
											public void run() {
												btnRecoder
														.setVisibility(View.GONE);
											}
										});
									}

									@Override
									public void onRecorderStopped() {
										handler.post(new Runnable() {

											@Override
											public void run() {
												btnRecoder
														.setBackgroundResource(R.drawable.button_delete);
												btnRecoder.setText("删除录音");
												btnRecoder
														.setTextColor(Color.GRAY);
												btnRecoder
														.setVisibility(View.VISIBLE);
											}
										});
									}
								});
							}
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					Log.d("", "up" + btnRecoder.isChecked());
					// Releasing after a delete sends close to the listener and clears the flag, so
					// the next press starts a new recording.
					if (checked) {
						Log.d("", "已经删除文件...");
						btnRecoder
								.setBackgroundResource(R.drawable.button_press_to_record);
						btnRecoder.setText("按住开始录音(最长30秒)");
						btnRecoder.setTextColor(Color.WHITE);
						if (mRecorderListener != null) {
							mRecorderListener.close();
						}
						checked = false;
					} else {
						// Sets the flag before stopping, so the next press deletes this recording.
						// The button stays hidden until the recorder's onRecorderStopped callback
						// shows it again.
						checked = true;
						Log.d("", "停止录音");
						imgPlay.setVisibility(View.VISIBLE);
						txtTimer.setTextColor(Color.BLACK);
						txtSeconds.setTextColor(Color.BLACK);
						timer.cancel();
						if (mRecorderListener != null) {
							
							btnRecoder.setVisibility(View.GONE);
							mRecorderListener.stopRecord(seconds);
						}
						// Clearing the timer makes the next recording create a new Timer, because
						// a cancelled Timer cannot schedule more tasks.
						timer = null;
					}
					break;
				}
				}

				// Returning false leaves the event unconsumed, so the CheckBox's own touch
				// handling and the long-click listener still receive it.
				return false;
			}
		});
	}
}
