/*
 * Assigns and clears the two widget fields of PatientInfoCustomFieldView by id, as the Unbinder
 * that ButterKnife.bind returns for that view.
 */
package com.welveza.medchart.patientinfo.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientInfoCustomFieldView_ViewBinding implements Unbinder {
  private PatientInfoCustomFieldView target;

  public PatientInfoCustomFieldView_ViewBinding(PatientInfoCustomFieldView target) {
    // Uses the view itself as the root searched for the child ids.
    this(target, target);
  }

  public PatientInfoCustomFieldView_ViewBinding(PatientInfoCustomFieldView target, View source) {
    this.target = target;

    // Each lookup is required and throws if the id is missing under source or the view found has
    // another type.
    target.fieldName = Utils.findRequiredViewAsType(source, R.id.patient_info_field_name, "field 'fieldName'", TextView.class);
    target.fieldValue = Utils.findRequiredViewAsType(source, R.id.patient_info_field_value, "field 'fieldValue'", EditText.class);
  }

  @Override
  public void unbind() {
    PatientInfoCustomFieldView target = this.target;
    // A second unbind throws; the first drops the target and nulls both fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldName = null;
    target.fieldValue = null;
  }
}
