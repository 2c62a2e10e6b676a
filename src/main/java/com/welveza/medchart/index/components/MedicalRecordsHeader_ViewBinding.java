/*
 * Fills the header's four view fields from a source view and nulls them on unbind. The
 * single-argument constructor uses the header itself as the lookup root, matching the bind(this)
 * call in the header's init. Every lookup is required, so a missing id or a view of the wrong type
 * throws with the field name in the message.
 */
package com.welveza.medchart.index.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;

public class MedicalRecordsHeader_ViewBinding implements Unbinder {
  private MedicalRecordsHeader target;

  public MedicalRecordsHeader_ViewBinding(MedicalRecordsHeader target) {
    this(target, target);
  }

  public MedicalRecordsHeader_ViewBinding(MedicalRecordsHeader target, View source) {
    this.target = target;

    // The imported R here is com.obleren.R, so only the title resolves against it. The buttons name
    // the app R in full, matching the ids in the annotations.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'titleView'", TextView.class);
    target.tagsButton = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tags_button, "field 'tagsButton'", ImageView.class);
    target.addButton = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.add_record_button, "field 'addButton'", ImageView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.camera_button, "field 'cameraButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    MedicalRecordsHeader target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tagsButton = null;
    target.addButton = null;
    target.cameraButton = null;
  }
}
