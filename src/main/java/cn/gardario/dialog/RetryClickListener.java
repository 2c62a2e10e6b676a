package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Handles the ErrorView retry button: a click calls onInitRecorder on the view's listener, then
 * reports the click through trackViewOnClick.
 */
class RetryClickListener
        implements View.OnClickListener {
    final ErrorView errorView;

    RetryClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        this.errorView.listener.onInitRecorder();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
