/*
 * Binds the two update views by id into UpdateUserDataActivity's fields and clears them again on
 * unbind.
 */
package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class UpdateUserDataActivity_ViewBinding implements Unbinder {
  private UpdateUserDataActivity target;

  public UpdateUserDataActivity_ViewBinding(UpdateUserDataActivity target) {
    // Uses the window's decor view as the root in which the ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateUserDataActivity_ViewBinding(UpdateUserDataActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type, naming the field in
    // its error.
    target.updateUserData_Tv = Utils.findRequiredViewAsType(source, R.id.updateUserData_tv, "field 'updateUserData_Tv'", TextView.class);
    target.updateUserData_Progress = Utils.findRequiredViewAsType(source, R.id.updateUserData_progress, "field 'updateUserData_Progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UpdateUserDataActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateUserData_Tv = null;
    target.updateUserData_Progress = null;
  }
}
