/*
 * Records a pending update marker in private preferences and later checks whether the app has
 * since been updated to the expected version. setUpdateFlag stores the package's current install
 * time and version with two ids; getUpdateEventUid compares the stored values with the package's
 * present ones, returns the ids when an update is confirmed and clears the time and version keys
 * either way.
 */
package com.welveza.ralphlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welveza.ralphlib.TaskMan;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static final String LAST_UPDATE_TIME = "LastUpdateTime";
    private static final String LAST_UPDATE_VERSION = "LastUpdateVersion";
    private static final String OLD_VERSION = "OldVersion";
    private static final String UPDATE_EVENT_UID = "UpdateEventUid";
    private static final String UPDATE_LOG_UID = "UpdateLogUid";
    /**
     * Opened when the class is first loaded, so TaskMan.getApp() must already return the
     * application by then.
     */
    private static SharedPreferences sharedPreferences = TaskMan.getApp().getSharedPreferences("ralph", Context.MODE_PRIVATE);

    public static void setUpdateFlag(String eventUid, String logUid, long version) {
        PackageManager pm = TaskMan.getApp().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(TaskMan.getApp().getPackageName(), 0);
            long lastUpdateTime = packageInfo.lastUpdateTime;
            int vc = packageInfo.versionCode;
            String vn = packageInfo.versionName;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(LAST_UPDATE_TIME, lastUpdateTime);
            editor.putLong(OLD_VERSION, vc);
            // The version code expected after the update; 0 means getUpdateEventUid accepts any
            // newer install.
            editor.putLong(LAST_UPDATE_VERSION, version);
            editor.putString(UPDATE_EVENT_UID, eventUid);
            editor.putString(UPDATE_LOG_UID, logUid);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getUpdateEventUid() {
        PackageManager pm = TaskMan.getApp().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(TaskMan.getApp().getPackageName(), 0);
            long lastUpdateTime = packageInfo.lastUpdateTime;
            int vc = packageInfo.versionCode;
            String vn = packageInfo.versionName;
            // The stored time defaults to the current one, so with no flag set the comparison is
            // false and null is returned.
            boolean ok = sharedPreferences.getLong(LAST_UPDATE_TIME, lastUpdateTime) < lastUpdateTime;
            if (ok) {
                long version = sharedPreferences.getLong(LAST_UPDATE_VERSION, 0L);
                if (version != 0L) {
                    // For example, stored time 1000, current time 2000, stored version 57 and
                    // versionCode 57 give the two ids; versionCode 56 gives null.
                    ok = vc == version;
                }
            }
            List<String> ids = null;
            if (ok) {
                ids = new ArrayList<>();
                ids.add(sharedPreferences.getString(UPDATE_EVENT_UID, null));
                ids.add(sharedPreferences.getString(UPDATE_LOG_UID, null));
            }
            // Clearing these keys makes later calls return null until setUpdateFlag runs again;
            // the id strings stay stored.
            sharedPreferences.edit().remove(LAST_UPDATE_VERSION).apply();
            sharedPreferences.edit().remove(LAST_UPDATE_TIME).apply();
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
