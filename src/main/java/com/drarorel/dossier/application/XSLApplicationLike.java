package com.drarorel.dossier.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's Application: the Context that the rest of the code reaches through getInstance().
 */
public class XSLApplicationLike extends Application {

    private static XSLApplicationLike application;

    public static XSLApplicationLike getInstance() {
        return application;
    }

    /**
     * Returns null if the package cannot be found.
     */
    public static PackageInfo appVersionInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
