/*
 * Tracks an application's started activities in start order so the newest one still alive can be
 * fetched. Activities are added on creation or start and removed when stopped, and are skipped
 * when their class, or their parent activity's class, is on the ignore list.
 */
package com.welveza.ralphlib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class onSimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private List<Activity> activities = new ArrayList<>();
    private List<String> ignoreList = new ArrayList<>();

    public void addIgnore(String clsName) {
        if (!ignoreList.contains(clsName)) {
            ignoreList.add(clsName);
        }
    }

    /**
     * Walks from the newest entry back, pruning null, finishing or destroyed activities, and
     * returns the first live one, or null when none is left; counting down keeps each removal from
     * shifting the entries still to be checked.
     */
    public Activity getActivityForNotStop() {
        try {
            for (int i = activities.size(); i > 0; i--) {
                Activity activity = activities.get(i - 1);
                if (activity == null) {
                    activities.remove(i - 1);
                    continue;
                }
                if (activity.isFinishing()) {
                    activities.remove(i - 1);
                    continue;
                }
                // isDestroyed exists only from API 17, so older devices rely on the finishing
                // check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    activities.remove(i - 1);
                    continue;
                }
                return activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == null) {
            return;
        } else if (activity.getClass() == null) {
            return;
        } else if (ignoreList.contains(activity.getClass().getName())) {
            return;
        } else if (activity.getParent() != null && activity.getParent().getClass() != null
                && ignoreList.contains(activity.getParent().getClass().getName())) {
            return;
        }
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Re-adding through onActivityCreated applies the ignore rules again, and the contains
        // check keeps one entry per activity.
        if (!activities.contains(activity)) {
            onActivityCreated(activity, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stopped activity is added back when it is started again.
        activities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
