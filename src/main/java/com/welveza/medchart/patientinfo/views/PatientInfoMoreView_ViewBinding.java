/*
 * Looks up the seven PatientInfoInputView rows of PatientInfoMoreView by id, assigns them to its
 * fields and clears them again on unbind.
 */
package com.welveza.medchart.patientinfo.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientInfoMoreView_ViewBinding implements Unbinder {
  private PatientInfoMoreView target;

  public PatientInfoMoreView_ViewBinding(PatientInfoMoreView target) {
    // Searches for the row ids under the view itself.
    this(target, target);
  }

  public PatientInfoMoreView_ViewBinding(PatientInfoMoreView target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view that is not a PatientInfoInputView throws
    // during construction, which stops initView before it configures the rows.
    target.patientTelephone = Utils.findRequiredViewAsType(source, R.id.patient_telephone, "field 'patientTelephone'", PatientInfoInputView.class);
    target.patientEmail = Utils.findRequiredViewAsType(source, R.id.patient_email, "field 'patientEmail'", PatientInfoInputView.class);
    target.patientAddress = Utils.findRequiredViewAsType(source, R.id.patient_address, "field 'patientAddress'", PatientInfoInputView.class);
    target.patientJob = Utils.findRequiredViewAsType(source, R.id.patient_job, "field 'patientJob'", PatientInfoInputView.class);
    target.patientContact = Utils.findRequiredViewAsType(source, R.id.patient_contact, "field 'patientContact'", PatientInfoInputView.class);
    target.patientIntroduce = Utils.findRequiredViewAsType(source, R.id.patient_introduce, "field 'patientIntroduce'", PatientInfoInputView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", PatientInfoInputView.class);
  }

  @Override
  public void unbind() {
    PatientInfoMoreView target = this.target;
    // Unbinding twice throws; otherwise the target is dropped first and then all seven fields are
    // nulled, so any later use of them in the view fails with a null reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patientTelephone = null;
    target.patientEmail = null;
    target.patientAddress = null;
    target.patientJob = null;
    target.patientContact = null;
    target.patientIntroduce = null;
    target.note = null;
  }
}
