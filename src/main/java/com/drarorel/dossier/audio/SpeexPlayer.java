/*
 * Runs a SpeexDecoder on its own thread: startPlay spawns a thread that calls readData, while
 * stopPlay and isPlaying use the decoder's stop flag from the caller's thread. If the decoder
 * could not be built, each call does nothing and isPlaying reports false.
 */
package com.drarorel.dossier.audio;

import com.drarorel.dossier.util.LogUtil;

import java.io.File;
import java.io.InputStream;

/**
 * SpeexPlayer
 */
public class SpeexPlayer
{
    private String TAG = "SpeexPlayer";
    /**
     * Decoder
     */
    private SpeexDecoder speexdec = null;


    /**
     * SpeexPlayer(InputStream)
     *
     * @param mInputStream
     */
    public SpeexPlayer(InputStream mInputStream)
    {
        try
        {
            speexdec = new SpeexDecoder(mInputStream);
        } catch (Exception e)
        {
            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * SpeexPlayer(Path)
     *
     * @param fileName
     */
    public SpeexPlayer(String fileName)
    {
        speexdec = null;
        try
        {
            // A missing file fails in FileInputStream's constructor; the error is logged and
            // speexdec stays null.
            speexdec = new SpeexDecoder(new File(fileName));
        }
        catch (Exception e)
        {

            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * setSpeexDecoderListener
     *
     * @param mSpeexDecoderListener
     */
    public void setSpeexDecoderListener(SpeexDecoder.SpeexDecoderListener mSpeexDecoderListener)
    {
        if (speexdec != null)
        {
            speexdec.setSpeexDecoderListener(mSpeexDecoderListener);
        }
    }

    /**
     * startPlay
     */
    public void startPlay()
    {
        // RecordPlayThread is used only as the Runnable of a new Thread; each call starts another
        // decode on the same decoder.
        RecordPlayThread rpt = new RecordPlayThread();
        Thread th = new Thread(rpt);
        th.start();
    }

    /**
     * stopPlay
     */
    public void stopPlay()
    {
        if (speexdec != null)
        {
            speexdec.setStop(true);
        }
    }

    /**
     * isPlaying
     *
     * @return
     */
    public boolean isPlaying()
    {
        // isStop() is true while playback is not stopped, so this reads as still playing.
        return speexdec != null && speexdec.isStop();
    }

    class RecordPlayThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                if (speexdec != null)
                {
                    speexdec.readData();
                }
            }
            catch (Exception t)
            {
                t.printStackTrace();
            }
        }
    }
}
