package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Signals end of speech through onSayOver first, then calls logPadding, and reports the click to
 * analytics last.
 */
class RecordingDoneListener
        implements View.OnClickListener {
    final RecordingView recordingView;

    RecordingDoneListener(RecordingView paramRecordingView) {
        this.recordingView = paramRecordingView;
    }

    @Override
    public void onClick(View paramView) {
        this.recordingView.listener.onSayOver();
        this.recordingView.logPadding();
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
}
