package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Handles the RecordingView done button: a click calls onSayOver on the view's listener, then
 * logPadding on the view, then reports the click through trackViewOnClick.
 */
class RecordingDoneListener
        implements View.OnClickListener {
    final RecordingView recordingView;

    RecordingDoneListener(RecordingView recordingView) {
        this.recordingView = recordingView;
    }

    @Override
    public void onClick(View view) {
        this.recordingView.listener.onSayOver();
        this.recordingView.logPadding();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
