package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Forwards Cancel to the dialog listener, then reports the click to analytics. The listener must
 * be non-null at click time.
 */
class CancelClickListener
        implements View.OnClickListener {
    final ErrorView errorView;

    CancelClickListener(ErrorView paramDialogView) {
        this.errorView = paramDialogView;
    }

    @Override
    public void onClick(View paramView) {
        this.errorView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
}
