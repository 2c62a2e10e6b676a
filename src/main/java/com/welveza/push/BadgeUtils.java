package com.welveza.push;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The count on the app's launcher icon (Huawei launchers and the others ShortcutBadger knows).
 */
public class BadgeUtils {

    /**
     * A count of 0 or less removes the badge.
     */
    public static void setHWBadgeNum(Context context, int count) {
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }
}
