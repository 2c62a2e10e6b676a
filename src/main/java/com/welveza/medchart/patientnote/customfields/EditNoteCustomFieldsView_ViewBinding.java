/*
 * Binds EditNoteCustomFieldsView's two input views by id and clears them again on unbind. Each
 * lookup throws if the view is missing or of another type. unbind may run only once, because a
 * second call finds target already null and throws.
 */
package com.welveza.medchart.patientnote.customfields;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditNoteCustomFieldsView_ViewBinding implements Unbinder {
  private EditNoteCustomFieldsView target;

  public EditNoteCustomFieldsView_ViewBinding(EditNoteCustomFieldsView target) {
    // With no separate source view, the target view itself is searched.
    this(target, target);
  }

  public EditNoteCustomFieldsView_ViewBinding(EditNoteCustomFieldsView target, View source) {
    this.target = target;

    target.customFieldValue = Utils.findRequiredViewAsType(source, R.id.custom_field_value, "field 'customFieldValue'", TextInputEditText.class);
    target.customFieldTitle = Utils.findRequiredViewAsType(source, R.id.custom_field_title, "field 'customFieldTitle'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    EditNoteCustomFieldsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated unbind fails the check above.
    this.target = null;

    target.customFieldValue = null;
    target.customFieldTitle = null;
  }
}
