/*
 * Butter Knife binder for FileDisplayActivity. The constructor finds the four views in the layout
 * and assigns them to the activity's fields. unbind clears them again and can run only once.
 */
package com.welveza.medchart.office;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class FileDisplayActivity_ViewBinding implements Unbinder {
  private FileDisplayActivity target;

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target) {
    // Searches the whole window's decor view, so views anywhere in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing, naming the field in the message.
    target.displayFileView = Utils.findRequiredView(source, R.id.display_file_view, "field 'displayFileView'");
    target.back = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_back, "field 'back'", LinearLayout.class);
    target.fileTitleText = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_title, "field 'fileTitleText'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_right_img, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileDisplayActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so a repeat call hits the check above.
    this.target = null;

    target.displayFileView = null;
    target.back = null;
    target.fileTitleText = null;
    target.delete = null;
  }
}
