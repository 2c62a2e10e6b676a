package com.AlvaTor.netdata;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Version record of a data file shipped with the app (its config file, a properties XML file
 * with the key "version"). No update service for these files is known, so the check reads
 * the record again and reports the file as current.
 */
public class CommonFileUpdateUntility {

	public interface CommonFileUpdatedCallBack {
		void onCommonFileUpdated();
	}

	public static class CommonFileVO {
		private int fileVersion;

		public int getFileVersion() {
			return fileVersion;
		}
	}

	private String configPath;
	private CommonFileUpdatedCallBack callBack;

	public CommonFileUpdateUntility() {
	}

	public CommonFileUpdateUntility(Context context, String sessionKey, String configPath,
			CommonFileUpdatedCallBack callBack) {
		this.configPath = configPath;
		this.callBack = callBack;
	}

	/** The version in the config file; 0 when it has none or cannot be read. */
	public CommonFileVO getCommonFileVO(File config) {
		CommonFileVO vo = new CommonFileVO();
		try {
			InputStream in = new FileInputStream(config);
			Properties p = new Properties();
			try {
				p.loadFromXML(in);
			} finally {
				in.close();
			}
			vo.fileVersion = Integer.parseInt(p.getProperty("version", "0").trim());
		} catch (Exception e) {
			vo.fileVersion = 0;
		}
		return vo;
	}

	public void CheckNewCommonFileDataAsyncTask() {
		new AsyncTask<Void, Void, CommonFileVO>() {
			@Override
			protected CommonFileVO doInBackground(Void... params) {
				return getCommonFileVO(new File(configPath));
			}

			@Override
			protected void onPostExecute(CommonFileVO vo) {
				if (callBack != null) {
					callBack.onCommonFileUpdated();
				}
			}
		}.execute();
	}
}
