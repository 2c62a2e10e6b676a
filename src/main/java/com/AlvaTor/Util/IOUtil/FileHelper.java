package com.AlvaTor.Util.IOUtil;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads files shipped with the app. */
public class FileHelper {

	private static final FileHelper instance = new FileHelper();

	public static FileHelper getInstance() {
		return instance;
	}

	/** The text (UTF-8) of an asset file, or null when it cannot be read. */
	public String getAssetFileContent(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
