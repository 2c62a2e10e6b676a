package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Maps the network settings button to onSetting on the dialog listener, which must be set, then
 * reports the click to analytics.
 */
class SettingsClickListener
        implements View.OnClickListener {
    final ErrorView errorView;

    SettingsClickListener(ErrorView paramDialogView) {
        this.errorView = paramDialogView;
    }

    @Override
    public void onClick(View paramView) {
        this.errorView.listener.onSetting();
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
}
