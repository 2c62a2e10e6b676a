package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class WaitingCancelListener
        implements View.OnClickListener {
    final WaitingView waitingView;

    WaitingCancelListener(WaitingView paramWaitingView) {
        this.waitingView = paramWaitingView;
    }

    @Override
    public void onClick(View paramView) {
        this.waitingView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
}
