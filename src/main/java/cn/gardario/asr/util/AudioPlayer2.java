/*
 * Plays one sound from either a file path or a raw resource id, with one MediaPlayer at a time.
 * Setting one source clears the other. Each play call releases the previous player and builds a
 * new one from whichever source is set.
 */
package cn.gardario.asr.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer2 {
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener completionListener;
	private String path;
	private int resourceId;
	private Context context;

	public AudioPlayer2(Context context) {
		this.context = context;
	}

	/**
	 * The file stream is closed once prepare returns or throws. With no path and a zero resource
	 * id, player stays null, since play has already called stop.
	 */
	private void preparePlayer() throws IOException {
		if (path != null) {
			player = new MediaPlayer();
			FileInputStream fis = new FileInputStream(new File(path));
			try {
				player.setDataSource(fis.getFD());
				player.prepare();
			} finally {
				fis.close();
			}
		} else if (getResourceId() != 0) {
			player = MediaPlayer.create(context, getResourceId());
		}
	}

	public String getPath() {
		return path;
	}

	public void setResourceId(int resourceId) {
		this.path = null;
		this.resourceId = resourceId;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setPath(String path) {
		this.resourceId = 0;
		this.path = path;
	}

	public int getResourceId() {
		return resourceId;
	}

	public MediaPlayer.OnCompletionListener getCompletionListener() {
		return completionListener;
	}

	/**
	 * Failures inside the try, including having no source set, are caught and printed rather than
	 * thrown.
	 */
	public void play() {
		stop();
		try {
			preparePlayer();
			player.setOnCompletionListener(getCompletionListener());
			player.start();
			player.setLooping(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releasing and nulling the player makes isPlaying report false and lets the next play start
	 * fresh.
	 */
	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		} else {
			return false;
		}
	}
}
