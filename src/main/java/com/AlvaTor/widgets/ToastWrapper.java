/*
 * Shows messages through one shared static Toast, so a new message replaces the current toast's
 * content instead of queueing another toast. Every text path goes through updateToast, which
 * creates the toast once and afterwards only swaps its text. Gravity and duration stay on the
 * shared toast, so a call that does not set them inherits whatever the previous call left.
 */
package com.AlvaTor.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastWrapper {
	private static Toast toast;

	public static Toast makeText(Context context, CharSequence s, int duration) {
		updateToast(context, s, duration);
		// A reused toast keeps its old duration in updateToast, so the requested duration must be
		// applied here.
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, int resourceId, int duration) {
		String text = context.getString(resourceId);
		updateToast(context, text, duration);
		toast.setDuration(duration);
		return toast;
	}

	public static void showText(Context context, CharSequence s) {
		updateToast(context, s);
		toast.show();
	}

	public static void showText(Context context, CharSequence s, int gravity,
		int xOffset, int yOffset) {
		updateToast(context, s);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	public static void showText(Context context, CharSequence s, int gravity) {
		updateToast(context, s);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showText(Context context, CharSequence s, int duration,
		int gravity) {
		updateToast(context, s);
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}
	public static void showText(Context context,  int duration,
			int gravity, View toastView) {
			// Installing a custom view makes later setText calls throw, which is the case the
			// catch in updateToast recovers from.
			if(toast!=null){
				toast.setView(toastView);
			}else{
				toast = new Toast(context);
				toast.setView(toastView);
			}
			toast.setGravity(gravity, 0, 0);
			toast.setDuration(duration);
			toast.show();
		}

	private static void updateToast(Context context, CharSequence s) {
		updateToast(context, s, Toast.LENGTH_SHORT);
	}

	private static void updateToast(Context context, CharSequence s,
		int duration) {
		// Once the toast holds text, the context and duration are not used here; only makeText and
		// the showText overloads that take a duration change it.
		if (toast != null) {
			// Toast.setText throws a RuntimeException when the toast was built around a custom
			// view. The catch then replaces it with a fresh text toast.
			try {
				toast.setText(s);
			} catch (RuntimeException e) {
				toast = Toast.makeText(context, s, duration);
			}
		} else {
			toast = Toast.makeText(context, s, duration);
		}
	}
}
