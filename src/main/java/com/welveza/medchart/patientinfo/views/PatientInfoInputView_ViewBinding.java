/*
 * Assigns and clears the label and value fields of PatientInfoInputView by id, as the Unbinder
 * that ButterKnife.bind returns for that row.
 */
package com.welveza.medchart.patientinfo.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientInfoInputView_ViewBinding implements Unbinder {
    private PatientInfoInputView target;

    public PatientInfoInputView_ViewBinding(PatientInfoInputView target) {
        // Searches for the child ids under the row itself.
        this(target, target);
    }

    public PatientInfoInputView_ViewBinding(PatientInfoInputView target, View source) {
        this.target = target;

        // Each lookup is required and throws if the id is missing or the view has another type.
        target.fieldName = Utils.findRequiredViewAsType(source, R.id.patient_info_field_name, "field 'fieldName'", TextView.class);
        target.fieldValue = Utils.findRequiredViewAsType(source, R.id.patient_info_field_value, "field 'fieldValue'", EditText.class);
    }

    @Override
    public void unbind() {
        PatientInfoInputView target = this.target;
        // Unbinding twice throws; the first call drops the target and nulls both fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fieldName = null;
        target.fieldValue = null;
    }
}
