/*
 * Binds the four TextViews of an education list row into its view holder by id and clears them
 * again in unbind.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class EducationListAdapter$EducationListViewHolder_ViewBinding implements Unbinder {
  private EducationListAdapter.EducationListViewHolder target;

  public EducationListAdapter$EducationListViewHolder_ViewBinding(
      EducationListAdapter.EducationListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails immediately, naming the field in its message, when the id is
    // missing from the row layout or has another view type.
    target.solutionName = Utils.findRequiredViewAsType(source, R.id.followup_solution_bank_item_solution_name, "field 'solutionName'", TextView.class);
    target.source = Utils.findRequiredViewAsType(source, R.id.followup_solution_bank_item_source, "field 'source'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.followup_solution_bank_item_status, "field 'status'", TextView.class);
    target.followupSolutionBankItemImage = Utils.findRequiredViewAsType(source, R.id.followup_solution_bank_item_image, "field 'followupSolutionBankItemImage'", TextView.class);
  }

  @Override
  public void unbind() {
    EducationListAdapter.EducationListViewHolder target = this.target;
    // unbind works once only; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.solutionName = null;
    target.source = null;
    target.status = null;
    target.followupSolutionBankItemImage = null;
  }
}
