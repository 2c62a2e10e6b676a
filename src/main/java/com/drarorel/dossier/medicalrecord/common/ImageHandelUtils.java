/*
 * Decodes a photo file at reduced size to avoid running out of memory, rotates it by its EXIF
 * orientation, optionally copies the source file into the system album, and saves it through
 * ImageUtil.saveBitmap with a quality value chosen from the decoded bitmap's in-memory size. Two
 * public entry points share this flow. One limits the decode by the screen size and uses lower
 * qualities; the other limits it by a per-device pixel size from getMobelPicWorh and uses higher
 * qualities. getSizeOfByAPI10 supplies the byte count that both quality ladders are keyed on.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.Util;

/**
 * 图片处理工具类
 */
public class ImageHandelUtils
{

	private static String TAG = "ImageHandelUtils";

	/**
	 * 根据"图片的旋转方向"和"图片的"地址对图片进行保存操作
	 * <p>
	 * 操作 1:按屏幕尺寸对图片进行抽样压缩，目的：防止oom 操作 2:如果图片的旋转方向为0，图片将不进行矩阵的变换（不旋转），反之
	 * image will be changed with the rotated matrix if the direction is not
	 * zero 操作 3:按图片占用内存大小选择压缩质量并保存
	 */
	public static void convertPOIImagePath600kb(Context context, String rfile, String ImgName)
	{

		// Read before decoding so the rotation can be applied to the sampled bitmap later; 0 means
		// no rotation is done.
		int angle = ImageUtil.getExifOrientation(rfile);

		Bitmap bit = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: with inJustDecodeBounds set, the decoder fills outWidth and outHeight
		// without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(rfile, opts);

		int w = opts.outWidth;
		int h = opts.outHeight;
		String wh = Util.getDisplayMetrics(context);
		// Index 0 of the comma-separated metrics string is used as the width limit and index 1 as
		// the height limit.
		String[] whArray = wh.split(",");
		float hh = Float.parseFloat(whArray[1]);
		float ww = Float.parseFloat(whArray[0]);

		int be = 1;// be=1表示不缩放
		// Example with a 1080x1920 screen: a 4000x3000 image takes the first branch, be =
		// ceil(4000 / 1080.0) = 4, so it decodes near 1000x750. A square image matches neither
		// branch and is decoded at full size.
		if (w > h && w > ww)
		{// 如果宽度大的话根据宽度固定大小缩放
			be = (int) Math.ceil(opts.outWidth / ww);
		} else if (w < h && h > hh)
		{// 如果高度高的话根据高度固定大小缩放
			be = (int) Math.ceil(opts.outHeight / hh);
		}
		if (be <= 0) be = 1;
		// 设置抽样的大小
		opts.inSampleSize = be;
		// 设置颜色类型
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;
		bit = BitmapFactory.decodeFile(rfile, opts);

		// Rotation builds a new bitmap from the sampled one; it is skipped when the decode
		// returned null.
		if (angle != 0 && bit != null)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
		}
		if (bit == null)
		{
			LogUtil.w(TAG, "bitmap is null");
		} else
		{
			/**
			 * 保存到系统相册
			 */
			boolean isSavePhotoAlbum = AppUseStateShareService.getInstance(context).getSavePhotoAlbum();
			if (isSavePhotoAlbum)
			{
				ImageUtil.addBitmapToAlbum(context, rfile);
			}
			// Whole megabytes, truncated: 1,500,000 bytes gives 1. Anything under 10 MB maps to
			// quality 80, and each further 10 MB step lowers it by 5, down to 35.
			int size = getSizeOfByAPI10(bit) / 1024 / 1024;

			if (size < 10)
			{
				ImageUtil.saveBitmap(bit, ImgName, 80);
			} else if (size < 20)
			{
				ImageUtil.saveBitmap(bit, ImgName, 75);
			} else if (size < 30)
			{
				ImageUtil.saveBitmap(bit, ImgName, 70);
			} else if (size < 40)
			{
				ImageUtil.saveBitmap(bit, ImgName, 65);
			} else if (size < 50)
			{
				ImageUtil.saveBitmap(bit, ImgName, 60);
			} else if (size < 60)
			{
				ImageUtil.saveBitmap(bit, ImgName, 55);
			} else if (size < 70)
			{
				ImageUtil.saveBitmap(bit, ImgName, 50);
			} else if (size < 80)
			{
				ImageUtil.saveBitmap(bit, ImgName, 45);
			} else if (size < 90)
			{
				ImageUtil.saveBitmap(bit, ImgName, 40);
			} else
			{
				ImageUtil.saveBitmap(bit, ImgName, 35);
			}

		}
	}

	/**
	 * Unlike the method above, the sampling limit comes from getMobelPicWorh instead of the
	 * screen, the album copy also requires fromcamira, the bitmap is recycled after saving, and
	 * any exception is logged rather than thrown. Qualities run from 95 below 10 MB down to 50.
	 */
	public static void convertPOIImagePath2m(Context context, String rfile, String ImgName, boolean fromcamira)
	{
		try
		{
			int angle = ImageUtil.getExifOrientation(rfile);
			Bitmap bit = null;
			if (angle != 0)
			{

				bit = createBitmap(angle, rfile);

			} else
			{
				bit = decodeBitmap(rfile);

			}
			boolean isSavePhotoAlbum = AppUseStateShareService.getInstance(context).getSavePhotoAlbum();
			// The album copy happens before the null check, so it runs even when decoding failed.
			if (isSavePhotoAlbum & fromcamira)
			{
				ImageUtil.addBitmapToAlbum(context, rfile);
			}
			if (bit != null)
			{
				int size = getSizeOfByAPI10(bit) / 1024 / 1024;

				if (size < 10)
				{
					ImageUtil.saveBitmap(bit, ImgName, 95);
				} else if (size < 20)
				{
					ImageUtil.saveBitmap(bit, ImgName, 90);
				} else if (size < 30)
				{
					ImageUtil.saveBitmap(bit, ImgName, 85);
				} else if (size < 40)
				{
					ImageUtil.saveBitmap(bit, ImgName, 80);
				} else if (size < 50)
				{
					ImageUtil.saveBitmap(bit, ImgName, 75);
				} else if (size < 60)
				{
					ImageUtil.saveBitmap(bit, ImgName, 70);
				} else if (size < 70)
				{
					ImageUtil.saveBitmap(bit, ImgName, 65);
				} else if (size < 80)
				{
					ImageUtil.saveBitmap(bit, ImgName, 60);
				} else if (size < 90)
				{
					ImageUtil.saveBitmap(bit, ImgName, 55);
				} else
				{
					ImageUtil.saveBitmap(bit, ImgName, 50);
				}
				// Frees the pixel memory once the file is written; bit must not be used after
				// this.
				bit.recycle();
			}
		} catch (Exception e)

		{
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * Same sampling as decodeBitmap followed by rotation by angle; unlike decodeBitmap it does not
	 * catch exceptions itself and relies on the try block in convertPOIImagePath2m.
	 */
	private static Bitmap createBitmap(int angle, String rfile)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(rfile, opts);

		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		int[] modelWorh = getMobelPicWorh();

		// Sampling only happens when the width exceeds modelWorh[0]; here modelWorh[0] serves as
		// the height limit hh and modelWorh[1] as the width limit ww. With the defaults 2048 and
		// 1536, a 4000x3000 image gives be = ceil(4000 / 1536.0) = 3, a 3000x4000 one gives
		// ceil(4000 / 2048.0) = 2, and a 1500x4000 one is never sampled because its width is not
		// above 2048.
		if (opts.outWidth > modelWorh[0])
		{
			int w = opts.outWidth;
			int h = opts.outHeight;

			float hh = modelWorh[0];
			float ww = modelWorh[1];

			int be = 1;// be=1表示不缩放

			if (w > h && w > ww)
			{// 如果宽度大的话根据宽度固定大小缩放
				be = (int) Math.ceil(opts.outWidth / ww);
			} else if (w < h && h > hh)
			{// 如果高度高的话根据高度固定大小缩放
				be = (int) Math.ceil(opts.outHeight / hh);
			}
			if (be <= 0) be = 1;
			// 设置抽样的大小
			opts.inSampleSize = be;
		}
		opts.inJustDecodeBounds = false;

		Bitmap bit = BitmapFactory.decodeFile(rfile, opts);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
	}

	/**
	 * Returns null when the file cannot be decoded or an exception is caught, so callers must
	 * check the result before use.
	 */
	private static Bitmap decodeBitmap(String rfile)
	{
		Bitmap bit = null;
		try
		{

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(rfile, opts);

			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			int[] modelWorh = getMobelPicWorh();
			if (opts.outWidth > modelWorh[0])
			{
				int w = opts.outWidth;
				int h = opts.outHeight;

				float hh = modelWorh[0];
				float ww = modelWorh[1];

				int be = 1;// be=1表示不缩放

				if (w > h && w > ww)
				{// 如果宽度大的话根据宽度固定大小缩放
					be = (int) Math.ceil(opts.outWidth / ww);
				} else if (w < h && h > hh)
				{// 如果高度高的话根据高度固定大小缩放
					be = (int) Math.ceil(opts.outHeight / hh);
				}
				if (be <= 0) be = 1;
				// 设置抽样的大小
				opts.inSampleSize = be;
			}
			opts.inJustDecodeBounds = false;

			bit = BitmapFactory.decodeFile(rfile, opts);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "", e);
		}
		return bit;
	}

	/**
	 * Returns a new two-element array on each call, with index 0 the larger dimension for most
	 * entries. The defaults are 2048 and 1536, overridden for a fixed list of Build.MODEL values
	 * matched exactly and case-sensitively.
	 */
	public static int[] getMobelPicWorh()
	{
		int[] modelWorh = new int[2];

		modelWorh[0] = 2048;
		modelWorh[1] = 1536;
		String mobel = Build.MODEL;
		if (mobel.equals("SM-N9006"))
		{
			modelWorh[0] = 2560;
			modelWorh[1] = 1920;

		} else if (mobel.equals("GT-N7100"))
		{
			modelWorh[0] = 1600;
			modelWorh[1] = 1200;

		} else if (mobel.equals("SCH-I959"))
		{
			modelWorh[0] = 2560;
			modelWorh[1] = 1920;

		} else if (mobel.equals("SCH-N719"))
		{
			modelWorh[0] = 2560;
			modelWorh[1] = 1920;

		} else if (mobel.equals("SM-T210"))

		{
			modelWorh[0] = 1536;
			modelWorh[1] = 864;

		} else if (mobel.equals("MI 2S"))
		{
			modelWorh[0] = 2592;
			modelWorh[1] = 1936;

		} else if (mobel.equals("MI 3"))
		{
			modelWorh[0] = 3264;
			modelWorh[1] = 2448;

		} else if (mobel.equals("HUAWEI G525-U00"))
		{
			modelWorh[0] = 2048;
			modelWorh[1] = 1536;

		} else if (mobel.equals("HUAWEI B199"))
		{
			modelWorh[0] = 3200;
			modelWorh[1] = 2400;

		} else if (mobel.equals("HUAWEI A199"))
		{
			modelWorh[0] = 1920;
			modelWorh[1] = 1088;

		} else if (mobel.equals("X9007"))
		{
			modelWorh[0] = 2592;
			modelWorh[1] = 1944;

		} else if (mobel.equals("ZTE U5"))
		{
			modelWorh[0] = 2592;
			modelWorh[1] = 1944;

		} else if (mobel.equals("ZTE-T U960s"))
		{
			modelWorh[0] = 1600;
			modelWorh[1] = 1200;

		} else if (mobel.equals("Lenovo K910"))
		{
			modelWorh[0] = 3200;
			modelWorh[1] = 2400;

		} else if (mobel.equals("HTC D816w"))
		{
			modelWorh[0] = 3264;
			modelWorh[1] = 2448;

		} else if (mobel.equals("HUAWEI MediaPad"))
		{
			modelWorh[0] = 1600;
			modelWorh[1] = 2448;

		} else if (mobel.equals("LT26i"))
		{
			modelWorh[0] = 1632;
			modelWorh[1] = 1224;

		} else if (mobel.equals("M353"))
		{
			modelWorh[0] = 1920;
			modelWorh[1] = 1080;

		}
		return modelWorh;

	}

	// 获取Bitmap占位内存大小
	@SuppressWarnings("deprecation")
	public static int getSizeOfByAPI10(Bitmap mBitmap)
	{
		int ret = 0;

		// Bytes per pixel from the config, with 1 for any config not listed.
		switch (mBitmap.getConfig())
		{
			case ALPHA_8:
				ret = 1;
				break;
			case ARGB_4444:
				ret = 2;
				break;
			case ARGB_8888:
				ret = 4;
				break;
			case RGB_565:
				ret = 2;
				break;
			default:
				ret = 1;
				break;
		}

		// For example, RGB_565 at 1000x1000 gives 1000*1000*2 = 2,000,000, which callers turn
		// into 1 MB.
		return mBitmap.getWidth() * mBitmap.getHeight() * ret;
	}

}
