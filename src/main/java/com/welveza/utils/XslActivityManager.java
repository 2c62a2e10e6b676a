package com.welveza.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class XslActivityManager {

    private static XslActivityManager sInstance = new XslActivityManager();
    /**
     * Holds strong references. Every push must be matched by a pop, or a finished activity stays
     * reachable.
     */
    private LinkedList<Activity> activityStack = new LinkedList<>();
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private XslActivityManager() {

    }

    public static XslActivityManager getInstance() {
        return sInstance;
    }

    public void push(Activity activity) {
        activityStack.add(activity);
    }

    public void pop(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Calls finish on every tracked activity without removing any. Entries leave the list only
     * through pop.
     */
    public void finishActivityAll() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }
    }

    /**
     * Returns null when none has been set or the activity has been collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
