package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Forwards Cancel during recording to the dialog listener, which must be set, then reports the
 * click to analytics.
 */
class RecordingCancelListener
        implements View.OnClickListener {
    final RecordingView recordingView;

    RecordingCancelListener(RecordingView paramRecordingView) {
        this.recordingView = paramRecordingView;
    }

    @Override
    public void onClick(View paramView) {
        this.recordingView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
}
