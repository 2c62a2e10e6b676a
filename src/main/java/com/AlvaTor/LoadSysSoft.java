package com.AlvaTor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Hands a job to a system app: dialer, SMS, video player, browser, app market or camera.
 */
public class LoadSysSoft {

	public static final int CAMERA_REQUEST_CODE = 1;

	private static boolean start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开的应用", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Opens the SMS editor with the number and text; an Activity caller gets
	 * onActivityResult(requestCode).
	 */
	public void SendInfoByMessage(Context context, String phoneNumber, String message, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", message);
		startForResult(context, intent, requestCode);
	}

	public void OpenVideo(Context context, String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		start(context, intent);
	}

	public void OpenBrowser(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void OpenMarketApp(Context context, String packageName) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/** A new file path for a camera picture, named by the time. */
	public String getPicFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/** Starts the camera writing its picture to picturePath (request CAMERA_REQUEST_CODE). */
	public void getImageFromCamera(Context context, String picturePath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
		startForResult(context, intent, CAMERA_REQUEST_CODE);
	}

	private static void startForResult(Context context, Intent intent, int requestCode) {
		if (!(context instanceof Activity)) {
			start(context, intent);
			return;
		}
		try {
			((Activity) context).startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
