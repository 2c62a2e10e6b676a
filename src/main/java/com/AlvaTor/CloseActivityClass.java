package com.AlvaTor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screens of the library register here on creation, so a flow can close the screens it opened.
 */
public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Finishes and forgets every registered screen whose class has this simple name.
	 */
	public static void closeActivityBySimpleName(String simpleName) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				activity.finish();
				it.remove();
			}
		}
	}
}
