/*
 * Connects EditNoteHeaderView's ButterKnife fields and click handler to the views of its layout,
 * and later clears them. The constructor looks up each required view by id, checks its type and
 * assigns it directly to the target's package-private fields. Clicks on the type container go
 * through a debouncing listener to target.onClick. unbind sets those same fields to null and
 * removes the listener, and it may be called only once.
 */
package com.welveza.medchart.patientnote.headerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.google.android.material.textfield.TextInputLayout;

public class EditNoteHeaderView_ViewBinding implements Unbinder {
  private EditNoteHeaderView target;

  /**
   * Held so unbind can remove the click listener installed on it.
   */
  private View courseTypeContainerView;

  public EditNoteHeaderView_ViewBinding(EditNoteHeaderView target) {
    // Uses the target itself as the lookup root, which fits layouts inflated into the header view.
    this(target, target);
  }

  public EditNoteHeaderView_ViewBinding(final EditNoteHeaderView target, View source) {
    this.target = target;

    View view;
    target.courseType = Utils.findRequiredViewAsType(source, R.id.course_type, "field 'courseType'", TextView.class);
    target.courseTypeExpandIcon = Utils.findRequiredViewAsType(source, R.id.course_type_icon, "field 'courseTypeExpandIcon'", ImageView.class);
    // One lookup serves both the field and the click handler, so this view must be a LinearLayout
    // as well as clickable.
    view = Utils.findRequiredView(source, R.id.edit_course_type_container, "field 'courseTypeContainer' and method 'onClick'");
    target.courseTypeContainer = Utils.castView(view, R.id.edit_course_type_container, "field 'courseTypeContainer'", LinearLayout.class);
    courseTypeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
    target.courseDetailsContainer = Utils.findRequiredViewAsType(source, R.id.course_details_layout, "field 'courseDetailsContainer'", TextInputLayout.class);
    target.customFieldContainer = Utils.findRequiredViewAsType(source, R.id.edit_course_custom_field_container, "field 'customFieldContainer'", LinearLayout.class);
    target.voiceInput = Utils.findRequiredViewAsType(source, R.id.voice_input, "field 'voiceInput'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditNoteHeaderView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseType = null;
    target.courseTypeExpandIcon = null;
    target.courseTypeContainer = null;
    target.courseDetailsContainer = null;
    target.customFieldContainer = null;
    target.voiceInput = null;

    courseTypeContainerView.setOnClickListener(null);
    courseTypeContainerView = null;
  }
}
