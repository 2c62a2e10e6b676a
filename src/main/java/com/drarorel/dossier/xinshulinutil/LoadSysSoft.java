package com.drarorel.dossier.xinshulinutil;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.application.XSLApplicationLike;

/**
 * Hands a job to a system app; the same as com.AlvaTor.LoadSysSoft, plus opening the dialer with
 * a number from anywhere in the app.
 */
public class LoadSysSoft extends com.AlvaTor.LoadSysSoft {

	/** Opens the dialer with the number filled in; the user places the call. */
	public static void callPhone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber == null ? "" : phoneNumber.trim())));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			XSLApplicationLike.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
