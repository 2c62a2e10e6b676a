/*
 * Fills the activity's topBarView and webViewContainer fields from a view tree and clears them
 * again on unbind.
 */
package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class DataReportActivity_ViewBinding implements Unbinder {

    private DataReportActivity target;

    public DataReportActivity_ViewBinding(DataReportActivity target) {
        // Without an explicit root, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public DataReportActivity_ViewBinding(DataReportActivity target, View source) {
        this.target = target;
        // Each lookup fails with an error naming the field if the id is absent or has the wrong
        // type.
        target.topBarView = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBarView'", TopBarView.class);
        target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'webViewContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DataReportActivity target = this.target;
        // A second unbind throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarView = null;
        target.webViewContainer = null;
    }
}
