/*
 * Keeps a static handle to the running application and lazily builds one statistics tracker shared
 * across the process. onCreate stores the instance, then starts a background thread that calls
 * getTracker, which creates the tracker and binds it to the app.
 */
package com.AlvaTor;

import android.app.Application;

import com.obleren.base.utils.PropertyUtils;
import com.welveza.statistics.Piwik;
import com.welveza.statistics.QuickTrack;
import com.welveza.statistics.Tracker;

public class BaseApplication extends Application {

    private static BaseApplication application;
    private static Tracker piwikTracker;
    /**
     * Return base application instance
     *
     * @return application instance
     */
    public static BaseApplication getInstance() {
        return application;
    }

    /**
     * Synchronized so concurrent first calls build only one tracker; if creation failed, the field
     * stays null, null is returned and the next call tries again.
     */
    public static synchronized Tracker getTracker() {
        if (piwikTracker != null) {
            return piwikTracker;
        } else {
            initTracker();
            return piwikTracker;
        }
    }

    private static void initTracker() {
        try {
            piwikTracker = Piwik.getInstance(getInstance()).newTracker(PropertyUtils.getStatisticsUrl() + "/data", 1);   // the statistics host is a setting
            QuickTrack.bindToApp(application, piwikTracker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the thread starts, since initTracker reads it through getInstance.
        application = this;

        new Thread() {
            @Override
            public void run() {
                try {
                    getTracker();
                } catch (Throwable throwable) {

                }
            }
        }.start();
    }
}
