/*
 * A press-and-hold button that records a voice message. ACTION_DOWN checks the permission, starts
 * AudioManager, shows the dialog and starts a thread that ticks every 100 ms. Each tick advances
 * mTime and posts a level update to the main-thread Handler, and after 60 s it posts an automatic
 * finish. Moving the finger out of bounds switches to the cancel state. On release the recording
 * is discarded, rejected as too short, or reported to the listener as a file path. isRecording and
 * mTime are shared between the ticker thread and the main thread.
 */
package com.drarorel.dossier.followup.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.patientchatsendvoice.AudioManager;
import com.drarorel.dossier.followup.patientchatsendvoice.RecordDialogManager;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.PermissionUtil;
import com.welveza.utils.PermissionUtils;

/**
 * @Description: 录音按钮
 */
public class AudioRecorderButton extends Button {
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Extra vertical margin in pixels beyond the button's top and bottom edges before a drag
     * counts as cancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DISMISS = 0x112;
    private static final int MSG_VOICE_FINISH = 0x113;
    private Activity activity;
    private int mCurrentState = STATE_NORMAL;
    private RecordDialogManager mDialogManager;
    private AudioManager mAudioManager;
    /**
     * Seconds recorded so far, advanced in 0.1 steps by the ticker thread and cleared by reset().
     */
    private float mTime;
    /**
     * Controls the ticker loop; clearing it ends the thread at its next check.
     */
    private boolean isRecording;
    private AudioFinishRecorderListener audioFinishRecorderListener;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view, and its dialog updates run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VOICE_CHANGED:
                    mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(4));
                    break;
                case MSG_DIALOG_DISMISS:
                    mDialogManager.dismissDialog();
                    setEnabled(true);
                    break;
                // Automatic stop at the time limit: the recording is delivered as if released,
                // then the state is cleared.
                case MSG_VOICE_FINISH:
                    recordSuccess();
                    reset();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    /**
     * Must be called before the first touch, because the activity is used for the permission check
     * and for the toast when starting fails.
     */
    public void setAudioFinishRecorderListener(Activity activity,
                                               AudioFinishRecorderListener audioFinishRecorderListener) {
        this.audioFinishRecorderListener = audioFinishRecorderListener;
        this.activity = activity;
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDialogManager = new RecordDialogManager(context);
        mAudioManager = AudioManager.getInstance();
    }

    public interface AudioFinishRecorderListener {
        void onFinish(String path);
    }

    /**
     * After about 600 ticks mTime passes 60.0, so MSG_VOICE_FINISH is posted and mTime is zeroed
     * so that the finish is not posted again. The loop then ends once the handler's reset() clears
     * isRecording.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    if (mTime > 60.0f) {
                        mHandler.sendEmptyMessage(MSG_VOICE_FINISH);
                        mTime = 0;
                    }
                } catch (InterruptedException e) {
                    mDialogManager.dismissDialog();
                    mAudioManager.cancel();
                    AudioRecorderButton.this.setEnabled(true);
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 开始录音（需要先判断权限状态）
     *
     */
    private void startRecordAudio() {
        // On Android 6.0 and later the permission is checked at runtime. When it has to be
        // requested, onGranted does nothing, so the user must press again to record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                startRecord();
            } else {
                PermissionUtils.checkRecordAudioPermission(activity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {
                        ToastWrapper.showText(R.string.xsl_permission_record_audio_denied);
                    }
                });
            }
        } else {
            startRecord();
        }
    }


    public void startRecord() {
        try {
            // prepareAudio runs first; if it throws, isRecording is still false and the permission
            // toast is shown.
            mAudioManager.prepareAudio();
            isRecording = true;
            mDialogManager.showRecordingDialog();
            changeState(STATE_RECORDING);
            // A new ticker thread is started for each recording.
            new Thread(mGetVoiceLevelRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
            if (!isRecording) {
                ToastWrapper.showText(activity.getString(R.string.request_record_authority));
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startRecordAudio();
                break;

            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Each move recomputes the state, and changeState ignores repeated values.
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRecording) {
                    // Example: releasing at mTime 0.5 in the recording state shows the too-short
                    // prompt, cancels the audio and dismisses the dialog 1 s later through
                    // MSG_DIALOG_DISMISS.
                    if (mCurrentState == STATE_WANT_TO_CANCEL) {
                        mDialogManager.dismissDialog();
                        mAudioManager.cancel();
                    } else if (mTime < 0.9f) {
                        mDialogManager.tooShort();
                        mAudioManager.cancel();
                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1000);
                    } else {
                        if (mCurrentState == STATE_RECORDING) {
                            recordSuccess();
                        }
                    }
                    // Clearing isRecording here also stops the ticker thread.
                    reset();
                }
                break;
        }
        // Passes the event to Button so that pressed-state drawing and click handling still run.
        return super.onTouchEvent(event);
    }

    /**
     * Releases the recorder, then calls the listener 300 ms later. The file path is read when that
     * delayed call runs.
     */
    private void recordSuccess() {
        mDialogManager.dismissDialog();
        mAudioManager.release();
        if (audioFinishRecorderListener != null) {
            postDelayed(() -> audioFinishRecorderListener.onFinish(mAudioManager.getCurrentFilePath()), 300);
        }
    }

    private void reset() {
        isRecording = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    /**
     * Example with a height of 100: y = -40 stays in recording, while y = -60 or y = 160 means
     * cancel, as does any x outside 0 to the width.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }

        return false;
    }

    /**
     * Acts only when the state actually changes. The recording case updates the dialog only while
     * isRecording is true.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.send_voice_button);
                    setText("");
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.color.d8);
                    setText(R.string.followup_record_button_hit);
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.color.d8);
                    setText(R.string.followup_record_button_hit);
                    mDialogManager.wantToCancel();
                    break;
            }
        }
    }
}
