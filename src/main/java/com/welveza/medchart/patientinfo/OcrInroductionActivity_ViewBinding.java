/*
 * Connects the top bar view in the introduction screen's layout to the activity's topBar field,
 * and clears it again. The one-argument constructor searches the window's decor view. The
 * two-argument form searches any given root, failing if R.id.top_bar is missing or is not a
 * TopBarView.
 */
package com.welveza.medchart.patientinfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class OcrInroductionActivity_ViewBinding implements Unbinder {
    private OcrInroductionActivity target;

    public OcrInroductionActivity_ViewBinding(OcrInroductionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OcrInroductionActivity_ViewBinding(OcrInroductionActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
    }

    @Override
    public void unbind() {
        OcrInroductionActivity target = this.target;
        // A second unbind call finds target already null and throws, so each binding can be
        // cleared exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
    }
}
