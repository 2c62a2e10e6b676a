/*
 * Butter Knife view binding: the constructor finds the search_bar view in the given root, which
 * defaults to the window's decor view, and assigns it to searchBar. unbind nulls the field.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class FollowupPatientEducationListActivity_ViewBinding implements Unbinder {
  private FollowupPatientEducationListActivity target;

  public FollowupPatientEducationListActivity_ViewBinding(
      FollowupPatientEducationListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FollowupPatientEducationListActivity_ViewBinding(
      FollowupPatientEducationListActivity target, View source) {
    this.target = target;

    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FollowupPatientEducationListActivity target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
  }
}
