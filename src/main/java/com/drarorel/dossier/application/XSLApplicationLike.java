package com.drarorel.dossier.application;

import android.content.pm.PackageInfo;

import com.drarorel.dossier.activity.messge.XSLApplication;

/**
 * The app's Application, named by the manifest: the Context that the rest of the code reaches
 * through getInstance(). The start itself (settings, analytics, crash reports, image loader, PIN
 * lock) is the one of activity.messge.XSLApplication, whose getInstance() and appVersionInfo()
 * its older callers use. It registers ApplicationLifecycleCallback, which keeps the activity stack
 * and the current activity that dialogs from the background (MQTT notices) are shown on.
 */
public class XSLApplicationLike extends XSLApplication {

    private static XSLApplicationLike application;

    public static XSLApplicationLike getInstance() {
        return application;
    }

    /**
     * Returns null if the package cannot be found.
     */
    public static PackageInfo appVersionInfo() {
        return application.getAppVersionInfo();
    }

    @Override
    public void onCreate() {
        // set first: the start's steps already reach the app through getInstance()
        application = this;
        super.onCreate();
        // the activity stack (XslActivityManager) and the resume/upgrade checks follow every screen
        registerActivityLifecycleCallbacks(new ApplicationLifecycleCallback());
    }
}
