/*
 * Binds EducationSearchActivity's six views by id, wires the cancel button to its onClick, and
 * releases everything in unbind. The one-argument constructor binds against the window's decor
 * view, so it needs setContentView to have run first. The cancel view is kept in a field so unbind
 * can detach its listener.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class EducationSearchActivity_ViewBinding implements Unbinder {
  private EducationSearchActivity target;

  private View searchTopBarCancelView;

  public EducationSearchActivity_ViewBinding(EducationSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EducationSearchActivity_ViewBinding(final EducationSearchActivity target,
      View source) {
    this.target = target;

    View view;
    target.searchTopBarEditText = Utils.findRequiredViewAsType(source, R.id.search_top_bar_editText, "field 'searchTopBarEditText'", EditText.class);
    // The view is found untyped first because it serves both as a field and as a click source.
    // castView then checks its type.
    view = Utils.findRequiredView(source, R.id.search_top_bar_cancel, "field 'searchTopBarCancel' and method 'onClick'");
    target.searchTopBarCancel = Utils.castView(view, R.id.search_top_bar_cancel, "field 'searchTopBarCancel'", TextView.class);
    // Kept because unbind nulls the activity fields before removing this listener.
    searchTopBarCancelView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.educationList = Utils.findRequiredViewAsType(source, R.id.education_list, "field 'educationList'", ListView.class);
    target.searchPatientDefaultTips = Utils.findRequiredViewAsType(source, R.id.search_patient_default_tips, "field 'searchPatientDefaultTips'", TextView.class);
    target.searchEducationEmpty = Utils.findRequiredViewAsType(source, R.id.search_education_empty, "field 'searchEducationEmpty'", LinearLayout.class);
    target.searchTopBarClearContent = Utils.findRequiredViewAsType(source, R.id.search_top_bar_clear_content, "field 'searchTopBarClearContent'", ImageView.class);
  }

  @Override
  public void unbind() {
    EducationSearchActivity target = this.target;
    // Bindings can be cleared once only; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchTopBarEditText = null;
    target.searchTopBarCancel = null;
    target.educationList = null;
    target.searchPatientDefaultTips = null;
    target.searchEducationEmpty = null;
    target.searchTopBarClearContent = null;

    // Removing the listener drops the view's reference to the activity.
    searchTopBarCancelView.setOnClickListener(null);
    searchTopBarCancelView = null;
  }
}
