/*
 * Records 8 kHz mono 16-bit microphone audio and passes it to a SpeexEncoder that runs on a second
 * thread and writes the given file. run is meant to execute on its own thread: it starts the
 * encoder, blocks until setRecording(true), then reads fixed-size chunks until
 * setRecording(false). The listener hears when capture starts and, on a normal end, both before
 * and after the encoder finishes; after an exception it gets only handleException.
 */
package com.drarorel.dossier.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class SpeexRecorder implements Runnable {

    private static final String TAG = "SpeexRecorder";
    /**
     * volatile so the read loop sees setRecording(false) from another thread without taking mutex.
     */
    private volatile boolean isRecording;
    private final Object mutex = new Object();
    private static final int frequency = 8000;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Samples per read: 160 samples at 8000 Hz is 20 ms of audio.
     */
    public static int packagesize = 160;
    /**
     * Set by the catch block and never cleared; it chooses the cleanup path in finally.
     */
    private boolean hasException;
    private String fileName;


    public interface SpeexRecorderListener {
        /** The old listeners have no handler: an exception while recording does nothing for them. */
        default void handleException() {
        }
        void onRecorderStart();
        void onRecorderStopping();
        void onRecorderStopped();
    }

    private SpeexRecorderListener mSpeexRecorderListener;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void run() {
        SpeexEncoder encoder = new SpeexEncoder(fileName);
        Thread encodeThread = new Thread(encoder);
        AudioRecord record = null;
        try {
            encoder.setRecording(true);
            encodeThread.start();
            // wait until recording is switched on
            synchronized (mutex) {
                // The loop re-checks the flag after each wakeup; an interrupt while waiting lands
                // in the catch block and takes the exception path.
                while (!isRecording) {
                    mutex.wait();
                }
            }
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int bufferRead = 0;
            int bufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
            short[] tempBuffer = new short[packagesize];
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding, bufferSize);
            record.startRecording();
            if( mSpeexRecorderListener != null) {
                mSpeexRecorderListener.onRecorderStart();
            }
            while (isRecording) {
                bufferRead = record.read(tempBuffer, 0, packagesize);
                encoder.putData(tempBuffer, bufferRead);
            }
        } catch (Exception e) {
            Log.e(TAG, "record voice error: " + e.toString());
            hasException = true;
        } finally {
            if (hasException) {
                // On the exception path the encoder is stopped and the recorder released, but the
                // encoder thread is not joined and neither stop callback fires.
                encoder.setRecording(false);
                if (record != null) {
                    record.release();
                }
                if (mSpeexRecorderListener != null) {
                    mSpeexRecorderListener.handleException();
                }
            } else {

                if( mSpeexRecorderListener != null) {
                    mSpeexRecorderListener.onRecorderStopping();
                }
                // onRecorderStopping fires before the encoder is told to stop, and
                // onRecorderStopped fires after the recorder is released and the encoder has
                // written and closed the file.
                encoder.setRecording(false);
                if (record != null) {
                    record.release();
                }
                try {
                    // Joining blocks until the encoder thread ends, so onRecorderStopped runs only
                    // after encoding is done.
                    encodeThread.join();
                } catch (InterruptedException e) {
                    Log.e(TAG, "wait for encoder error: " + e.toString());
                }
                if( mSpeexRecorderListener != null) {
                    mSpeexRecorderListener.onRecorderStopped();
                }
            }
        }

    }

    public void setSpeexRecorderListener(SpeexRecorderListener speexRecorderListener) {
        this.mSpeexRecorderListener = speexRecorderListener;
    }
    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;
            // Only a switch to true needs to wake run; false needs no notify because the read loop
            // checks the volatile flag on each pass.
            if (this.isRecording) {
                mutex.notify();
            }
        }
    }
}
