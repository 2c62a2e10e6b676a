/*
 * Binds the views of a DiagnosisActivity layout into the activity's fields by id, and clears those
 * fields again in unbind. The one-argument constructor searches the whole window. The two-argument
 * constructor looks each id up under the given root and casts the view to the field's type. unbind
 * may run only once per binding, because it drops its own reference before clearing the fields.
 */
package com.welveza.medchart.diagnosis;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class DiagnosisActivity_ViewBinding implements Unbinder {
    private DiagnosisActivity target;

    public DiagnosisActivity_ViewBinding(DiagnosisActivity target) {
        // The decor view is the top of the window's hierarchy, so every id in the activity's
        // content can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    public DiagnosisActivity_ViewBinding(DiagnosisActivity target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException naming the quoted field if the id is absent
        // or the view is not of the given class, so a layout change fails here rather than at
        // first use.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", TopBarView.class);
        target.addButton = Utils.findRequiredViewAsType(source, R.id.select_tv, "field 'addButton'", TextView.class);
        target.voiceInput = Utils.findRequiredViewAsType(source, R.id.otherMemo_img, "field 'voiceInput'", ImageView.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_editText, "field 'searchEditText'", EditText.class);
        // This id comes from the com.obleren R class, not the one used for the other fields.
        target.addHint = Utils.findRequiredViewAsType(source, com.obleren.R.id.add, "field 'addHint'", TextView.class);
        target.diagnosesListView = Utils.findRequiredViewAsType(source, R.id.select_diagnosislist, "field 'diagnosesListView'", ListView.class);
        target.userDefinedDiagnosesListView = Utils.findRequiredViewAsType(source, R.id.select_cases_list, "field 'userDefinedDiagnosesListView'", ListView.class);
        target.emptyHintImg = Utils.findRequiredViewAsType(source, R.id.rlayout_img, "field 'emptyHintImg'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DiagnosisActivity target = this.target;
        // A null target means unbind already ran for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so a second unbind call throws instead of
        // clearing the fields again.
        this.target = null;

        target.topBar = null;
        target.addButton = null;
        target.voiceInput = null;
        target.searchEditText = null;
        target.addHint = null;
        target.diagnosesListView = null;
        target.userDefinedDiagnosesListView = null;
        target.emptyHintImg = null;
    }
}
