package com.welveza.statistics;

import android.content.Context;

import java.net.MalformedURLException;

/**
 * Entry that hands out trackers of this package for a given statistics URL.
 * The site id names the tracked site on the statistics server; this tracker reports one site only.
 */
public class Piwik {
    private static Piwik instance;
    private final Context context;

    private Piwik(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik(context);
        }
        return instance;
    }

    public Tracker newTracker(String url, int siteId) throws MalformedURLException {
        return new Tracker(url, context);
    }
}
