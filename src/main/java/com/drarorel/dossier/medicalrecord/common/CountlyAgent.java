package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.usercenter.satistics.EpStatisticsUtility;

/**
 * The old screens' analytics agent. onEvent(context, eventId, label) is the app's statistics
 * utility: the event is recorded with the signed-in user's id. onResume/onPause record how long
 * a page was shown, as the event "UMpage" labelled "page:seconds"; in debug mode that is logged
 * too.
 */
public class CountlyAgent extends EpStatisticsUtility {

    private static final String TAG = "CountlyAgent";
    private static boolean debugMode;
    private static String resumedPage;
    private static long resumedAt;

    /** Reports that the records list started its upgrade check (the old main screen, when online). */
    public static void appAutoUpgrade(Context context) {
        onEvent(context, "app_auto_upgrade", null);
    }

    public static void onEvent(String eventId, String label) {
        onEvent(XSLApplicationLike.getInstance(), eventId, label);
    }

    public static void onResume(Context context) {
        resumedPage = context.getClass().getSimpleName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        String page = context.getClass().getSimpleName();
        if (!page.equals(resumedPage)) {
            return;
        }
        String label = page + ":" + (SystemClock.elapsedRealtime() - resumedAt) / 1000;
        resumedPage = null;
        if (debugMode) {
            Log.d(TAG, "UMpage " + label);
        }
        onEvent(context, "UMpage", label);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void closeDebugMode() {
        setDebugMode(false);
    }
}
