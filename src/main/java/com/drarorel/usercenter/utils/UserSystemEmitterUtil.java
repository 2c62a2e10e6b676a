/*
 * Sends the error card strings to JavaScript as the array payload of a notifyCaptureComplete app
 * event. Nothing is sent when the context is null.
 */
package com.drarorel.usercenter.utils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;

public class UserSystemEmitterUtil {
	public static void notifyCaptureComplete(ReactContext context, List<String> errorCards) {
		if (context != null) {
			WritableNativeArray errors = new WritableNativeArray();
			// errorCards must be non-null; iterating over null throws.
			for (String s : errorCards) {
				errors.pushString(s);
			}
			context.getJSModule(RCTNativeAppEventEmitter.class)
					.emit("notifyCaptureComplete", errors);
		}
	}
}
