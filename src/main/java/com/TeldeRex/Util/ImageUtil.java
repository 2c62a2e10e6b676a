/*
 * Image file helpers built around compression. compressImage checks whether a file is at least 1
 * MB; if so, compressLoop decodes it with a downsampling factor from getInSampleSize and rotates
 * it by its EXIF orientation. It then saves it as 100% JPEG to a timestamp-named file under the
 * external welveza folder, repeating on that output until it drops under 1 MB. Other helpers swap
 * extensions between the server and local xsl_ forms and write byte arrays to files. saveBitmap
 * recycles the bitmap it is given, so callers must not use it afterwards.
 */
package com.TeldeRex.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 服务器端的图片重命名为本地的xsl_*格式
	 * 
	 * @param filePath
	 * @return
	 */
	public static String serverToLocalRename(String filePath) {
		if (filePath == null) {
			filePath = "";
		} else if (filePath.contains(".jpg")) {
			filePath = filePath.replace(".jpg", ".xsl_jpg");
		} else if (filePath.contains(".png")) {
			filePath = filePath.replace(".png", ".xsl_png");
		} else if (filePath.contains(".jpeg")) {
			filePath = filePath.replace(".jpeg", ".xsl_jpeg");
		}
		return filePath;

	}

	/**
	 * 本地的xsl_*图片重新命名为jpg,png,jpeg格式。
	 * 
	 * @param filePath
	 * @return
	 */
	public static String localToServerRename(String filePath) {
		// Reverses serverToLocalRename, for example "x.xsl_png" becomes "x.png"; null again gives
		// an empty string.
		if (filePath == null) {
			filePath = "";
		} else if (filePath.contains(".xsl_jpg")) {
			filePath = filePath.replace(".xsl_jpg", ".jpg");
		} else if (filePath.contains(".xsl_png")) {
			filePath = filePath.replace(".xsl_png", ".png");
		} else if (filePath.contains(".xsl_jpeg")) {
			filePath = filePath.replace(".xsl_jpeg", ".jpeg");
		}
		return filePath;
	}

	/**
	 * 将照片旋转一个角度
	 * 
	 * @param bitmap
	 * @param rotation
	 *            角度
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		// A rotation of 0 returns the same bitmap untouched; otherwise the input is recycled and
		// only the returned copy is usable.
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// 生成新的图片
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bitmap1;
		}
		return bitmap;
	}

	/**
	 * 以JPEG格式保存图片,并回收bitmap
	 * 
	 * @param bitmap
	 * @param filePath
	 * @param quality
	 */
	public static void saveBitmap(Bitmap bitmap, String filePath, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath, false);
			// Write failures are only printed, so the file may be left empty, which compressImage
			// checks for.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The bitmap is recycled even after a failed write.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

		}

	}

	/**
	 * 保存图片为100% JPEG
	 * 
	 * @param destFileName
	 * @param bitmap
	 */
	public static void saveBitmap(String destFileName, Bitmap bitmap) {
		saveBitmap(bitmap, destFileName, 100);

	}

	/**
	 * 
	 * 读取图片属性：旋转的角度
	 * 
	 * @param filepath
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
		}
		if (exif != null) {
			// A missing tag gives -1, and values such as normal or flipped fall through the
			// switch, so both yield 0 degrees, as does an unreadable file.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * 返回文件大小,单位为M
	 * 
	 * @param file
	 * @return
	 */
	public static float getFileStorageSize(String file) {
		// Starts at 1 so an exception reads as 1 MB; a missing file has length 0 and reports 0.
		// Example: 1,572,864 bytes / 1024 / 1024 = 1.5.
		float size = 1;
		try {
			size = new File(file).length() / 1024.0F / 1024.0F;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;

	}

	/**
	 * 压缩传递进来的大图路径,不小于1M的图片才压缩
	 * 
	 * @param oldPath
	 * @param deleteFile
	 *            是否删除旧文件
	 * @return 图片的路径
	 */
	public static String compressImage(String oldPath, boolean deleteFile) {
		// largeSize is true when the file is under 1 MB, so the branch runs only for files of 1 MB
		// or more, such as a 1.5 MB photo.
		boolean largeSize = getFileStorageSize(oldPath) < 1;
		String newPath = oldPath;
		if (!largeSize) {// 图片文件过大
			newPath = getImageFileName();
			compressLoop(oldPath, newPath);
			File newFile = new File(newPath);
			// If compression produced no file or an empty one, the original path is returned and
			// the original is kept even when deleteFile is true.
			if (!newFile.exists() || newFile.length() == 0) {
				return oldPath;
			}

			if (deleteFile) {
				File file = new File(oldPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		return newPath;

	}

	public static String getImageFileName() {
		String fileName = "";
		String imagePath = "";
		// Names are millisecond timestamps, so two calls in the same millisecond produce the same
		// path.
		fileName = System.currentTimeMillis() + ".jpg";
		imagePath = getExternalDirForRecord().toString() + "/" + fileName;
		return imagePath;
	}

	/**
	 * Any existing file is overwritten; write errors are printed, not thrown.
	 */
	public static void saveByteArrayToFile(String imagePath, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imagePath);
			out.write(data);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private static File getExternalDirForRecord() {
		// Creates the folder on first use and a .nomedia marker inside it, which keeps media
		// scanners from indexing images there.
		File recordsdirFile = new File(Environment.getExternalStorageDirectory() + "/welveza");
		if (!recordsdirFile.exists()) {
			recordsdirFile.mkdirs();
		}

		File nomediaFile = new File(recordsdirFile + "/.nomedia");

		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return recordsdirFile;
	}

	/**
	 * 压缩图片到目标路径,直到文件小于1M
	 * 
	 * @param oldPath
	 * @param mFullPath
	 */
	private static void compressLoop(String oldPath, String mFullPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Every pass decodes with a factor of at least 2, so width and height at least halve each
		// time before the 100% JPEG save.
		opts.inSampleSize = getInSampleSize(oldPath);
		Bitmap bmp = BitmapFactoryInstrumentation.decodeFile(oldPath, opts);
		int rotateAngle = getExifOrientation(oldPath);
		bmp = rotateBitmap(bmp, rotateAngle);
		// 以100%质量存到磁盘
		saveBitmap(mFullPath, bmp);
		// The recursion reads mFullPath as its own input, shrinking the previous result until it
		// is under 1 MB; Bitmap.compress writes no EXIF orientation, so only the first pass
		// rotates.
		boolean largeSize = getFileStorageSize(mFullPath) < 1;
		if (!largeSize) {
			compressLoop(mFullPath, mFullPath);
		}
	}

	/**
	 * 
	 * 根据图片尺寸计算解码时的采样率
	 * 
	 * @param filepath
	 *            图片路径
	 * @return 采样率,至少为2
	 */
	private static int getInSampleSize(String filepath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(filepath, bounds);

		bounds.inPreferredConfig = Bitmap.Config.RGB_565;
		int maxSize[] = { 960, 540 };
		int factor = 2;
		// Images no wider than 960 keep factor 2. Landscape divides the width by 540 and portrait
		// divides the height by 960, with integer division before Math.ceil, so it rounds down.
		// Example: 4000x3000 gives 7, and 1000x3000 gives 3. A square wider than 960 matches
		// neither branch and keeps 2.
		if (bounds.outWidth > maxSize[0]) {
			int width = bounds.outWidth;
			int height = bounds.outHeight;
			if (width > height && width > maxSize[1]) {
				factor = (int) Math.ceil(bounds.outWidth / maxSize[1]);
			} else if (width < height && height > maxSize[0]) {
				factor = (int) Math.ceil(bounds.outHeight / maxSize[0]);
			}
			// Example: 961x500 gives 961/540 = 1, and 1000x1100 gives 1100/960 = 1, so both are
			// raised to 2.
			factor = factor <= 1 ? 2 : factor;
		}
		return factor;
	}
}
