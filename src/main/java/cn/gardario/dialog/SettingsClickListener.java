package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Handles the ErrorView settings button: a click calls onSetting on the view's listener, then
 * reports the click through trackViewOnClick.
 */
class SettingsClickListener
        implements View.OnClickListener {
    final ErrorView errorView;

    SettingsClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        this.errorView.listener.onSetting();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
