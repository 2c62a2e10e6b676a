/*
 * Downloads an audio file from the URL passed to execute into the path given to the constructor,
 * then plays it with a new MediaPlayer on the main thread. The player releases itself when
 * playback completes, or at once if setting the source or preparing throws an IOException.
 */
package com.drarorel.dossier.asynctask;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.drarorel.dossier.http.DownloadHelper;
import com.drarorel.dossier.medicalrecord.common.Log;

import java.io.IOException;

/**
 * 播放音频文件
 * 
 */
public class PlayAudioFileTask extends AsyncTask<Object, Void, String> {

	private static final String TAG = PlayAudioFileTask.class.getSimpleName();

	private final String filePathName;

	public PlayAudioFileTask(String filePathName) {
		this.filePathName = filePathName;
	}

	@Override
	public String doInBackground(Object... params) {
		String fileUrl = (String) params[0];
		DownloadHelper.downloadFile(fileUrl, filePathName);
		// Returns the target path whatever the download did, so playback is always attempted on
		// it.
		return filePathName;
	}

	@Override
	protected void onPostExecute(String filePath) {
		Log.i(TAG, "播放下载文件:" + filePath);

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.setDataSource(filePath);
			// prepare runs synchronously here on the main thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			mediaPlayer.release();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
