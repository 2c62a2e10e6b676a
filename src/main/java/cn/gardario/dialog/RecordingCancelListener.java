package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Handles the RecordingView cancel button: a click calls onCancel on the view's listener, then
 * reports the click through trackViewOnClick.
 */
class RecordingCancelListener
        implements View.OnClickListener {
    final RecordingView recordingView;

    RecordingCancelListener(RecordingView recordingView) {
        this.recordingView = recordingView;
    }

    @Override
    public void onClick(View view) {
        this.recordingView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
