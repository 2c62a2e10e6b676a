/*
 * Looks up the activity's top bar, list and bottom icon container by id under a root view and
 * stores them in its fields, and clears those fields on unbind. The one-argument constructor uses
 * the window's decor view as the root.
 */
package com.welveza.medchart.patientnote;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class EditNoteActivity_ViewBinding implements Unbinder {
  private EditNoteActivity target;

  @UiThread
  public EditNoteActivity_ViewBinding(EditNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditNoteActivity_ViewBinding(EditNoteActivity target, View source) {
    this.target = target;

    // If an id is missing or the view is of the wrong type, the lookup throws, and the quoted
    // field name appears in the error message.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.edit_course_title, "field 'topBar'", TopBarView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'recyclerView'", RecyclerView.class);
    target.bottomIconContainer = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_container, "field 'bottomIconContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditNoteActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.recyclerView = null;
    target.bottomIconContainer = null;
  }
}
