package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Handles the WaitingView cancel button: a click calls onCancel on the view's listener, then
 * reports the click through trackViewOnClick.
 */
class WaitingCancelListener
        implements View.OnClickListener {
    final WaitingView waitingView;

    WaitingCancelListener(WaitingView waitingView) {
        this.waitingView = waitingView;
    }

    @Override
    public void onClick(View view) {
        this.waitingView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
