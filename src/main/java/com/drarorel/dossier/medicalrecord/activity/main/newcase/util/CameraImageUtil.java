/*
 * Launches the system camera so that the photo is written to a new timestamp-named jpg in the
 * record directory on external storage. That path is kept in the static save_img_path, which the
 * caller reads when the capture result arrives. If external storage is not mounted, it only shows
 * a not-found toast and leaves save_img_path unchanged.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;

/**
 * 功能描述：图片拍摄管理
 */
public class CameraImageUtil {

	public static boolean isLeftFlag = false;
	public static String save_img_path = "";

	/**
	 * 开始进行照片拍摄，调用系统相机，照片保存到病历目录
	 * 
	 */
	public static void startCapture(Activity cxt, int resultcode) {
		
		AppUseStateShareService.getInstance(cxt).getSavePhotoAlbum();
		
		String status = Environment.getExternalStorageState();
		
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			String imgname = System.currentTimeMillis() + ".jpg";
			
			String filepath = IOUtils.getExternalDirForRecord().toString()
					+ "/" + imgname;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					filepath)));
			
			// An activity hosted inside a parent starts the camera through that parent, so the
			// result arrives at the parent's onActivityResult with the given request code.
			if (cxt.getParent() != null) {
				cxt.getParent().startActivityForResult(intent, resultcode);
			} else {
				cxt.startActivityForResult(intent, resultcode);
			}
			
			save_img_path = filepath;

		} else {
			ToastWrapper
					.showText(cxt.getResources().getString(R.string.sd_notfound));

		}

	}
}
