/*
 * Copies a bundled asset to a file path, skipping the copy when a file already at that path
 * matches an expected MD5. copyAssetIfInvalid checks the file with Md5Utils.verifyMd5 and falls
 * back to copyAsset, which creates missing parent directories before streaming.
 */
package cn.gardario.asr.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	private static void ensureParentDir(String filePath) {
		if (filePath == null) {
			return;
		}

		// Everything before the last '/' is the directory part, so "/data/x/model.bin" creates
		// "/data/x"; getAbsolutePath from copyAsset always supplies a '/'.
		int lastSep = filePath.lastIndexOf('/');
		if (lastSep >= 0) {
			File file = new File(filePath.substring(0, lastSep));
			file.mkdirs();
		}
	}

	/**
	 * An existing destination file is overwritten, and any exception while opening or copying
	 * makes the result false.
	 */
	private static boolean copyAsset(Context context, String assetPath,
			File dstFile) {
		OutputStream os = null;
		InputStream is = null;
		ensureParentDir(dstFile.getAbsolutePath());

		try {
			is = context.getAssets().open(assetPath);
			os = new FileOutputStream(dstFile);

			byte[] buffer = new byte[10240];
			while (true) {
				int len = is.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignore) {
				}
			}
		}
		return true;
	}

	public static boolean copyAssetIfInvalid(Context context, String assetPath,
			String dstFile, String md5sum) {
		File file = new File(dstFile);
		boolean ok = false;
		if (file.exists()) {
			ok = Md5Utils.verifyMd5(md5sum, file);
		}

		if (!ok) {
			ok = copyAsset(context, assetPath, file);
		}

		return ok;
	}
}
