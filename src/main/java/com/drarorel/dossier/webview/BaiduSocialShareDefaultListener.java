/*
 * Turns Baidu share results into toasts: every completion shows the success string, an error shows
 * the failure string, and a cancel shows nothing.
 */
package com.drarorel.dossier.webview;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduSocialShareDefaultListener implements IBaiduListener {
	
	@Override
	public void onComplete(JSONObject data) {
		showSuccess();
	}

	@Override
	public void onComplete(JSONArray data) {
		showSuccess();
	}

	@Override
	public void onCancel() {}

	@Override
	public void onError(BaiduException ex) {
		showFailure();
	}

	@Override
	public void onComplete() {
		showSuccess();
	}
	
	private void showFailure() {
		// The strings come from the application singleton's resources, so this listener needs no
		// context of its own.
		ToastWrapper.showText(XSLApplication.getInstance().getResources().getString(R.string.recordshare_failure));
	}
	
	private void showSuccess() {
		ToastWrapper.showText(XSLApplication.getInstance().getResources().getString(R.string.recordshare_success));
	}
}
