/*
 * Process-wide singleton that passes activity-resume events to one listener set through
 * setLifecycleInterface. onActivityResume does nothing while no listener is set, and each setter
 * call replaces the previous listener.
 */
package com.drarorel.usercenter.utils;

import android.app.Activity;

public class ActivityHelper {

    private static ActivityHelper ourInstance = new ActivityHelper();
    private LifecycleInterface lifecycleInterface;
    public static ActivityHelper getInstance() {
        return ourInstance;
    }

    private ActivityHelper() {
    }

    public void onActivityResume(Activity activity) {
        if(lifecycleInterface!=null){
            lifecycleInterface.onActivityResume(activity);
        }
    }

    public void setLifecycleInterface(LifecycleInterface lifecycleInterface) {
        this.lifecycleInterface = lifecycleInterface;
    }

    public interface LifecycleInterface {
        void onActivityResume(Activity activity);
    }
}
