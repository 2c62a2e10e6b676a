/*
 * Overlays a guide layout on top of an activity's whole window. The first tap anywhere on the
 * overlay removes it and then notifies the caller.
 */
package io.pelvano.gopro;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GuideViewUtil {
    interface Callback {
        void click();
    }

    private Activity mActivity;
    private Callback callback;
    private int width;

    public GuideViewUtil(Activity activity, Callback callback, int width) {
        mActivity = activity;
        this.callback = callback;
        this.width = width;
    }

    public void showGuide() {
        if (mActivity == null) return;

        final FrameLayout flRoot = (FrameLayout) mActivity.getWindow().getDecorView();
        final LinearLayout guideView = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.record_guide, flRoot, false);
        View image = guideView.findViewById(R.id.image);
        // The image width is set before the overlay is added, so the first layout pass already
        // uses it.
        image.getLayoutParams().width = width;

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The overlay is removed before the callback runs, and the callback must be
                // non-null at this point.
                flRoot.removeView(guideView);
                callback.click();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        flRoot.addView(guideView);

    }
}
