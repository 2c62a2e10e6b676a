/*
 * Handles the ErrorView cancel button: a click calls onCancel on the view's listener, then reports
 * the click through trackViewOnClick.
 */
package cn.gardario.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class CancelClickListener
        implements View.OnClickListener {
    final ErrorView errorView;

    CancelClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        this.errorView.listener.onCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
