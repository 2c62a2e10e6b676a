/*
 * Plays a Speex-encoded stream by decoding it into 16-bit mono PCM and writing each frame to an
 * AudioTrack, all on the thread that calls readData. readData reads an 80-byte header, from which
 * readSpeexHeader takes the sample rate, packet length and frame size and builds the track. It
 * then loops reading, decoding and writing until the stream ends or a stop is requested. Pause and
 * stop are synchronized flags other threads set while readData polls them every 100 ms, and its
 * finally block releases the track and codec and closes the stream, so each instance handles one
 * stream.
 */
package com.drarorel.dossier.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarorel.dossier.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * SpeexDecoder
 * 
 */
public class SpeexDecoder
{

	private AudioTrack track;

	/**
	 * Both come from the header: frameSize is the sample count allocated per decoded frame,
	 * nframes the byte count read per packet; nframes of 0 skips the decode loop.
	 */
	private int frameSize = 0;
	private int nframes = 0;
	protected Speex speexDecoder;

	/**
	 * isPaused
	 */
	private boolean paused = false;

	private boolean isStop = false;

	/**
	 * Data
	 */
	private InputStream mInputStream = null;

	private SpeexDecoderListener mSpeexDecoderListener = null;

	public SpeexDecoder(InputStream mInputStream) throws Exception
	{
		this.mInputStream = mInputStream;
	}

	public SpeexDecoderListener getSpeexDecoderListener()
	{
		return mSpeexDecoderListener;
	}

	public void setSpeexDecoderListener(SpeexDecoderListener mSpeexDecoderListener)
	{
		this.mSpeexDecoderListener = mSpeexDecoderListener;
	}

	/**
	 * SpeexDecoder
	 *
	 * @param srcPath
	 * @throws Exception
	 */
	public SpeexDecoder(File srcPath) throws Exception
	{
		this(new FileInputStream(srcPath));
	}

	/**
	 * initializeAndroidAudio
	 * 
	 * @param sampleRate
	 * @throws Exception
	 */
	private void initializeAndroidAudio(int sampleRate) throws Exception
	{
		// 初始化AudioTrack

		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative size means the platform rejected the rate and format; the track stays null,
		// so readData plays nothing and only the error callback reports it.
		if (minBufferSize < 0)
		{
			if (mSpeexDecoderListener != null)
			{
				mSpeexDecoderListener.onDecoderError();
			}
		}
		else
		{
			track = new AudioTrack(
					AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize * 1, AudioTrack.MODE_STREAM);
		}

	}

	/**
	 * 暂停/继续 播放录音
	 */
	public synchronized void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/**
	 * 获取是否暂停音频
	 */
	public synchronized boolean isPaused()
	{
		return paused;
	}

	/**
	 * 获取是否仍在播放（未停止）
	 * 
	 * @return
	 */
	public synchronized boolean isStop()
	{
		// Returns the inverse of the flag, i.e. true while playback should go on; the decode loops
		// and SpeexPlayer.isPlaying rely on that sense.
		return !isStop;
	}

	/**
	 * 设置是否停止播放
	 *
	 */
	public synchronized void setStop(boolean isStop)
	{
		this.isStop = isStop;
	}

	// decode
	public void readData() throws Exception
	{
		byte[] header = new byte[255];
		// bitStream
		byte[] payload = new byte[640];

		speexDecoder = new Speex();
		speexDecoder.init();
		short[] decoded = null;

		InputStream fis = mInputStream;
		try
		{
			// (Stop Decode)
			if (Thread.interrupted())
			{
				fis.close();
				track.stop();
				return;
			}

			// (Pause Decode)
			while (isPaused())
			{
				if (track != null)
				{
					track.stop();
				}
				Thread.sleep(100);
			}

			// Stops at once only if the stream is already at its end; a shorter read still goes on
			// to parse all 80 header bytes.
			if (fis.read(header, 0, 80) == -1)
				return;

			readSpeexHeader(header, 0, 80);

			if (track != null)
			{
				track.play();

				if (mSpeexDecoderListener != null)
				{
					mSpeexDecoderListener.onDecoderStart();
				}

				if (nframes != 0)
				{
					while (isStop())
					{
						// The wait ends on unpause or stop; play is then called and one more
						// packet is handled before the loop condition sees a stop.
						if (isPaused())
						{
							track.pause();
							while (isPaused() && isStop())
							{
								Thread.sleep(100);
							}
							track.play();
						}

						if (fis.read(payload, 0, nframes) == -1)
							break;

						decoded = new short[frameSize];
						int decsize = 0;
						decsize = speexDecoder.decode(payload,
								decoded, frameSize);
						if (decsize > 0)
						{
							track.write(decoded, 0, decsize);
						}
					}

				}
			}
		}
		catch (Exception e)
		{
			LogUtil.e("SpeexDecoder", "", e);
		}
		finally
		{
			// Marks playback over so isStop() returns false to pollers; stopping and stopped are
			// reported only when a track was built.
			isStop = true;
			if (track != null)
			{
				if (mSpeexDecoderListener != null)
				{
					mSpeexDecoderListener.onDecoderStopping();
				}
				track.stop();
				track.release();
				track = null;
				if (mSpeexDecoderListener != null)
				{
					mSpeexDecoderListener.onDecoderStopped();
				}
			}
			speexDecoder.close();
			speexDecoder = null;
			fis.close();
		}
	}

	/**
	 * readSpeexHeader
	 * 
	 * @param packet
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	private boolean readSpeexHeader(byte[] packet, int offset, int bytes)
			throws Exception
	{
		if (bytes != 80)
		{
			return false;
		}

		int nchannels = (packet[offset + 28 + 12] & 0xff);

		int sampleRate = readInt(packet, offset + 28 + 8);

		int bitRate = readInt(packet, offset + 28 + 20);

		nframes = readInt(packet, offset + 28 + 36);

		frameSize = readInt(packet, offset + 28 + 28);

		initializeAndroidAudio(sampleRate);
		return true;
	}

	/**
	 * readInt
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	protected static int readInt(byte[] data, int offset)
	{
		// Assembles a little-endian int; the top byte needs no mask because its sign-extended bits
		// shift out, e.g. bytes 0x40,0x1F,0x00,0x00 give 0x1F40 = 8000.
		return (data[offset] & (0xff)) | ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16) | (data[offset + 3] << 24);
	}

	/**
	 * SpeexDecoderListener
	 * 
	 */
	public static interface SpeexDecoderListener
	{
		/**
		 * 解码错误
		 */
		public void onDecoderError();

		/**
		 * 开始解码
		 */
		public void onDecoderStart();

		/**
		 * 正在停止
		 */
		public void onDecoderStopping();

		/**
		 * 停止
		 */
		public void onDecoderStopped();
	}
}
