/*
 * Looks up each of the row's nine views by id in the given root and assigns it to the matching
 * ListItemViewHolder field, then nulls those fields again on unbind. Every lookup is required and
 * typed, so a missing id or a view of the wrong widget type throws at bind time with the field
 * name in the message.
 */
package com.welveza.medchart.index.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class ListItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
   */
  private ListItemViewHolder target;

  public ListItemViewHolder_ViewBinding(ListItemViewHolder target, View source) {
    this.target = target;

    target.patientName = Utils.findRequiredViewAsType(source, R.id.item_patient_name, "field 'patientName'", TextView.class);
    target.patientSex = Utils.findRequiredViewAsType(source, R.id.item_patient_sex, "field 'patientSex'", ImageView.class);
    target.patientAge = Utils.findRequiredViewAsType(source, R.id.item_patient_age, "field 'patientAge'", TextView.class);
    target.patientNo = Utils.findRequiredViewAsType(source, R.id.item_patient_no, "field 'patientNo'", TextView.class);
    target.diagnosis = Utils.findRequiredViewAsType(source, R.id.item_diagnosis, "field 'diagnosis'", TextView.class);
    target.displayedTime = Utils.findRequiredViewAsType(source, R.id.item_encounter_time, "field 'displayedTime'", TextView.class);
    target.source = Utils.findRequiredViewAsType(source, R.id.item_source, "field 'source'", TextView.class);
    target.collaboration = Utils.findRequiredViewAsType(source, R.id.item_collaboration, "field 'collaboration'", ImageView.class);
    target.uploading = Utils.findRequiredViewAsType(source, R.id.item_uploading, "field 'uploading'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListItemViewHolder target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so this binding no longer refers to the holder.
    this.target = null;

    target.patientName = null;
    target.patientSex = null;
    target.patientAge = null;
    target.patientNo = null;
    target.diagnosis = null;
    target.displayedTime = null;
    target.source = null;
    target.collaboration = null;
    target.uploading = null;
  }
}
