/*
 * Static helpers that set the enter and exit animation pair for an activity's next transition; a
 * null activity is ignored. RightPushInTrans plays the forward slide and LeftPushInTrans the
 * backward one.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.app.Activity;

import com.drarorel.dossier.R;

/**
 * Animation switching class
 */
public class TransitionUtility {
    public static void RightPushInTrans(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(R.anim.common_push_left_in, R.anim.common_push_left_out);
    }

    public static void LeftPushInTrans(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(R.anim.common_push_right_in, R.anim.common_push_right_out);
    }

    /**
     * Plays the push-in animation when isReverse is true, the return animation otherwise.
     */
    public static void pushInTrans(Activity activity, boolean isReverse) {
        // true gives the forward slide, false the backward slide.
        if (isReverse) {
            RightPushInTrans(activity);
        } else {
            LeftPushInTrans(activity);
        }
    }

}
