/*
 * Records one voice clip of up to 600 seconds with SpeexRecorder and returns its file path and
 * length to the caller. The start button toggles. The first press checks the record-audio
 * permission and starts a recorder on its own thread, writing to a new path. The second press
 * signals the recorder to stop. Recorder callbacks drive the rest: start schedules a
 * once-per-second countdown on mRecorderHandler that stops at the cap, and stopped checks the clip
 * on the main thread and, if it passes, finishes with RESULT_OK plus "audioFilePath" and
 * "audioTime". Cancel, back and recorder errors end with RESULT_CANCELED; isRecording and
 * recorderStopped, shared by clicks and callbacks, decide which path returns the clip.
 */
package com.drarorel.dossier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.drarorel.dossier.audio.SpeexRecorder;

import java.io.File;

public class VoiceRecordActivity extends BaseActivity {

    /**
     * Message code for the per-second tick; onRecorderStopped, handleException and onBackPressed
     * remove pending messages with it to end the countdown.
     */
    private static final int RECORD_TYPE = 2;
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private static final int handler_time = 1000;
    /**
     * Recording cap in seconds; a tick stops the recorder once the rounded elapsed seconds reach
     * it.
     */
    private static final int MAX_SECOND = 600;
    private TextView cancel;
    private Context context;
    Handler handler = new Handler();
    private TextView recordTime;
    private ImageView startRecord;
    private SpeexRecorder recorderInstance;
    /**
     * Starts empty, so deleteVoiceFile and the return check do nothing before a recording has
     * created a path.
     */
    String audioFilePath = "";
    /**
     * True from startRecording until a stop by the button, cancel, back or error; it stays true
     * after the cap stops the recorder, so the next start-button press takes the stop branch.
     */
    boolean isRecording;
    /**
     * Set once onRecorderStopped has found the clip whole, so the start button returns it only then.
     */
    private boolean recorderStopped;

    //录音开始时间戳
    private long recordStartTime;
    //录音结束时间戳
    private long recordStopTime;
    //录音时长
    private int recordSeconds;
    //录音时长按钮显示值
    private int audioTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        setOnClickListener();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_record_activity);

        cancel = (TextView) findViewById(R.id.cancel);
        startRecord = (ImageView) findViewById(R.id.record_start);
        recordTime = (TextView) findViewById(R.id.record_time);
    }

    private void setOnClickListener() {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    // onCancelButtonClick discards the file, signals the recorder and closes with
                    // RESULT_CANCELED; onOKButtonClick is empty, so recording goes on.
                    DialogUtil.showCommonDialog(context, "", getString(R.string.give_up_voice_recorder), getString(R.string.common_give_up), getString(R.string.common_cancel), new CommonDialogCallback() {
                        @Override
                        public void onCancelButtonClick() {
                            deleteVoiceFile(audioFilePath);
                            stopRecord();
                            isRecording = false;
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onOKButtonClick() {

                        }
                    });
                } else {
                    // No recording is running, so the screen closes without a file.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isRecording) {
                        startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                        stopRecord();
                        isRecording = false;
                        // The clip goes back once onRecorderStopped has found it whole, or here when
                        // the cap stopped the recorder before. With an empty path no result is set
                        // and the screen stays open.
                        if (recorderStopped && isNotNull(audioFilePath)) {
                            Intent intent = new Intent();
                            intent.putExtra("audioFilePath", audioFilePath);
                            intent.putExtra("audioTime", audioTime);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Recording starts only from the granted callback; on denial a toast is
                        // shown and no state changes.
                        PermissionUtils.checkRecordAudioPermission(VoiceRecordActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                startRecording();
                            }
                            @Override
                            public void onDenied() {
                                ToastWrapper.showText(R.string.xsl_permission_record_audio_denied);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the stop or permission path ends here with a
                    // microphone-permission toast.
                    ToastWrapper.showText(getString(R.string.set_mic_authority));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    final void startRecording() {
        startRecord.setBackgroundResource(R.drawable.voice_btn_stop);
        isRecording = true;
        audioFilePath = IOUtils.createNewAudioFilePath();
        recorderInstance = new SpeexRecorder(audioFilePath);
        // The recorder runs on its own thread and reports back only through the listener set
        // below.
        new Thread(recorderInstance).start();
        recorderInstance.setRecording(true);
        recorderInstance.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {

            @Override
            public void onRecorderStart() {
                // recordStartTime is the base for the length check in onRecorderStopped; the
                // message carries its own timestamp for the countdown.
                recordStartTime = System.currentTimeMillis();
                Message m = mRecorderHandler.obtainMessage();
                m.obj = System.currentTimeMillis();
                m.what = RECORD_TYPE;
                mRecorderHandler.sendMessageDelayed(m, handler_time);
            }

            @Override
            public void onRecorderStopping() {
                recordStopTime = System.currentTimeMillis();
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onRecorderStopped() {
                // Stops the countdown so no tick fires after the recorder has ended.
                mRecorderHandler.removeMessages(RECORD_TYPE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rounds to whole seconds: 1,400 ms gives (1,400 + 500) / 1000 = 1, while
                        // 400 ms gives 900 / 1000 = 0 and is reported as too short.
                        recordSeconds = (int) (recordStopTime - recordStartTime + 500) / 1000;
                        // A missing file after a nonzero length counts as a failed recording;
                        // recorderStopped stays false, so the start button cannot return it.
                        if (!FileUtils.fileExists(audioFilePath) && recordSeconds > 0) {
                            deleteVoiceFile(audioFilePath);
                            isRecording = false;
                            setResult(Activity.RESULT_CANCELED);
                            recordTime.setText("");
                            ToastWrapper.showText(getString(R.string.followup_record_fail));
                            return;
                        } else if (recordSeconds == 0) {
                            ToastWrapper.showText(getString(R.string.record_too_short));
                            return;
                        }
                        recorderStopped = true;
                        // A stop by the start button returns the clip now; one at the cap waits for
                        // that button, and cancel or back have finished the screen already.
                        if (!isRecording && !isFinishing()) {
                            Intent intent = new Intent();
                            intent.putExtra("audioFilePath", audioFilePath);
                            intent.putExtra("audioTime", audioTime);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });

            }

            @Override
            public void handleException() {
                mRecorderHandler.removeMessages(RECORD_TYPE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recorder error discards the file and resets the button and timer text
                        // so a new recording can start.
                        deleteVoiceFile(audioFilePath);
                        isRecording = false;
                        setResult(Activity.RESULT_CANCELED);
                        recordTime.setText("");
                        stopRecord();
                        startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                        ToastWrapper.showText(R.string.request_record_authority);
                    }
                });
            }
        });
    }

    /**
     * Only signals the recorder; the actual end arrives later through onRecorderStopping and
     * onRecorderStopped. The null check makes it a no-op before the first recording.
     */
    public void stopRecord() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }

    /**
     * Created with no looper argument during activity construction, so it runs on the main thread
     * and may update views.
     */
    @SuppressLint("HandlerLeak")
    Handler mRecorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECORD_TYPE) {
                long startTime = (Long) msg.obj;
                // elapsed milliseconds, offset by 500 so whole seconds are rounded
                int time = (int) (System.currentTimeMillis() - startTime) + 500;
                // Shows the remaining seconds: 3,200 ms elapsed gives time 3,700, which is 3 whole
                // seconds, so 597 remain.
                recordTime.setText(TimeUtil.sec2Time(600 - time / 1000));

                // Passes on the original start timestamp so each tick measures from the same base
                // and late deliveries do not add up.
                Message m = obtainMessage(RECORD_TYPE);
                m.what = RECORD_TYPE;
                m.obj = msg.obj;
                // Holds the rounded seconds at the latest tick; this is the value returned as
                // "audioTime".
                audioTime = time / 1000;
                // Reaching the cap stops the recorder but leaves isRecording true; the clip
                // returns when the start button is pressed after onRecorderStopped has accepted
                // it.
                if (time / 1000 >= MAX_SECOND) {
                    recordTime.setText("00:00");
                    ToastWrapper.showText("录音已经达到600秒");
                    startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                    stopRecord();
                } else {
                    // Below the cap, the next tick is scheduled one second later.
                    sendMessageDelayed(m, handler_time);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing for a null or empty path or a file already gone; the result of delete is not
     * checked.
     */
    final void deleteVoiceFile(String audioFilePath) {
        if (isNotNull(audioFilePath)) {
            File voiceFile = new File(audioFilePath);
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
        }
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean isNotNull(String str) {
        if (str != null && !str.equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Signals the recorder and drops pending ticks before closing with RESULT_CANCELED; the
        // clip file is not deleted on this path.
        stopRecord();
        mRecorderHandler.removeMessages(RECORD_TYPE);
        isRecording = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
