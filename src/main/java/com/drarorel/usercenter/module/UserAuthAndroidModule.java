/*
 * Exposes two methods to JavaScript under the module name from getName. goCamera opens the
 * continuous-capture screen from the current activity once the camera check passes, and exit
 * finishes that activity with an OK result.
 */
package com.drarorel.usercenter.module;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.usercenter.activities.ContinuousCapturesActivity;
import com.drarorel.usercenter.utils.CameraUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class UserAuthAndroidModule extends ReactContextBaseJavaModule {

	public UserAuthAndroidModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "UserAuthAndroid";
	}

	@ReactMethod
	public void goCamera(Callback errorCallback) {
		ReactApplicationContext context = getReactApplicationContext();
		if (context != null && context.getCurrentActivity() != null) {
			// willWarnCameraNotAvailable shows its own warning dialog when the camera cannot be
			// opened, so on that path nothing more happens here.
			if (!CameraUtil.willWarnCameraNotAvailable(context.getCurrentActivity())) {
				Intent intent = new Intent(context, ContinuousCapturesActivity.class);
				// Request code 100 is how the current activity's onActivityResult recognises this
				// launch.
				context.getCurrentActivity().startActivityForResult(intent, 100);
			}
		}
	}

	@ReactMethod
	public void exit() {
		Activity currentActivity = getCurrentActivity();
		if (currentActivity != null) {
			currentActivity.setResult(Activity.RESULT_OK);
			currentActivity.finish();
		}
	}

}
