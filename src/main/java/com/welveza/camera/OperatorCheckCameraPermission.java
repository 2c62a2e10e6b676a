/*
 * An RxJava operator that gates each upstream item on camera access: the static factory keeps the
 * activity, and call() returns an upstream subscriber that forwards onNext downstream only after
 * the check passes. On API 23 and up the check is a runtime camera-and-storage permission request
 * through PermissionUtils. On older versions it is a direct camera availability test, and the item
 * is not forwarded if it fails.
 */
package com.welveza.camera;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.util.CameraUtil;
import com.welveza.utils.PermissionUtils;

import rx.Observable;
import rx.Subscriber;

public class OperatorCheckCameraPermission implements Observable.Operator<Void, Void> {
	private FragmentActivity activity;


	private OperatorCheckCameraPermission(FragmentActivity activity) {
		this.activity = activity;
	}

	public static OperatorCheckCameraPermission checkCameraPermission(FragmentActivity activity) {
		return new OperatorCheckCameraPermission(activity);
	}


	@Override
	public Subscriber<? super Void> call(final Subscriber<? super Void> subscriber) {

		return new Subscriber<Void>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(final Void aVoid) {
				// Runtime permissions exist only from API 23 (M); below that only whether the
				// camera hardware is usable is tested.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionUtils.checkCameraAndStorage(activity, new PermissionUtils.PermissionCallback() {
						@Override
						public void onGranted() {
							// The item is forwarded from inside the permission callback, so it can
							// reach downstream later than this onNext call.
							subscriber.onNext(aVoid);
						}

						@Override
						public void onDenied() {
							onError(null);
						}
					});                                // 检查相机权限
				} else {
					if (!CameraUtil.isCameraAvailable()) {
						onError(null);
						return;
					}
					subscriber.onNext(aVoid);
				}
			}
		};
	}
}
