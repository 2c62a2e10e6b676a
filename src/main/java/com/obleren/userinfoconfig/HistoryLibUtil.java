/*
 * Keeps one lazily created, process-wide instance that stores the Application passed to init, so
 * other code can later read it as a Context; until init runs, getApplicationContext returns null.
 * init returns the same instance, so calls can be chained as getInstance().init(app).
 */
package com.obleren.userinfoconfig;

import android.app.Application;
import android.content.Context;

public class HistoryLibUtil {
    public static String APP_EPOCKET = "epocket";
    public static String APP_MEDCHART = "medchart";
    public static String APP_MEDCHART_PLUS = "medclips_plus";

    private Context applicationContext;


    public synchronized HistoryLibUtil init(Application application) {
        this.applicationContext = application;
        return this;
    }

    private static volatile HistoryLibUtil historyLibUtilInstance;

    public static HistoryLibUtil getInstance() {
        if (historyLibUtilInstance == null) {
            synchronized (HistoryLibUtil.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance; volatile makes the new instance visible to
                // other threads.
                if (historyLibUtilInstance == null) {
                    historyLibUtilInstance = new HistoryLibUtil();
                }
            }
        }
        return historyLibUtilInstance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
