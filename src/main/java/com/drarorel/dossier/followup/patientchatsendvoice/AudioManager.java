package com.drarorel.dossier.followup.patientchatsendvoice;

import android.media.MediaRecorder;

import com.drarorel.dossier.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Records the chat's voice messages with MediaRecorder (AMR, in the app's record folder): one
 * recording at a time, its loudness as a level for the recording dialog, and the file it wrote.
 */
public class AudioManager {

    private static AudioManager instance;

    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private boolean isPrepared;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /**
     * Starts and stops a throwaway recording; throws when the microphone can't be used (no grant
     * below Android 6.0, or another app holding it).
     */
    public static void checkAudioAvailable() throws Exception {
        File file = File.createTempFile("check", ".amr");
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recorder.stop();
        } finally {
            recorder.release();
            file.delete();
        }
    }

    public void prepareAudio() throws IOException {
        isPrepared = false;
        File dir = IOUtils.getExternalDirForRecord();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, UUID.randomUUID().toString() + ".amr");
        mCurrentFilePath = file.getAbsolutePath();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mCurrentFilePath);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            throw e;
        }
        isPrepared = true;
    }

    /**
     * The loudness since the last call, from 1 to maxLevel.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared && mMediaRecorder != null) {
            try {
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public void release() {
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
