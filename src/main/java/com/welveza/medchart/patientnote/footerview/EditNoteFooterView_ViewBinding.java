package com.welveza.medchart.patientnote.footerview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

/**
 * Wires the footer's date label, and the click on its container, to views in the inflated layout
 * (ButterKnife loads this class by name).
 */
public class EditNoteFooterView_ViewBinding implements Unbinder {
  private EditNoteFooterView target;

  private View courseDateContainerView;

  public EditNoteFooterView_ViewBinding(EditNoteFooterView target) {
    this(target, target);
  }

  public EditNoteFooterView_ViewBinding(final EditNoteFooterView target, View source) {
    this.target = target;

    target.courseDate = Utils.findRequiredViewAsType(source, R.id.edit_course_date, "field 'courseDate'", TextView.class);
    courseDateContainerView = Utils.findRequiredView(source, R.id.edit_course_date_container, "method 'onClick'");
    courseDateContainerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditNoteFooterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseDate = null;

    courseDateContainerView.setOnClickListener(null);
    courseDateContainerView = null;
  }
}
