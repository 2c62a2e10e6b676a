/*
 * Binds the views of ContinuousCaptureActivity by finding each id in a source view and casting it
 * to the type of the matching field. unbind clears them again. Constructing the binding assigns
 * all eight fields at once. unbind nulls the same eight fields and works only once.
 */
package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.DossierSurfaceView;

public class ContinuousCaptureActivity_ViewBinding implements Unbinder {
  private ContinuousCaptureActivity target;

  public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target) {
    // Uses the window's decor view as the source, so the activity's content must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing or the view has
    // a different type.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_parent, "field 'cancelButton'", TextView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_btn, "field 'cameraButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.quit, "field 'saveButton'", TextView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.mSurfaceView, "field 'surfaceView'", DossierSurfaceView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.ll_groupmanage_index, "field 'focusView'", LinearLayout.class);
    target.flashButton = Utils.findRequiredViewAsType(source, R.id.flash_status, "field 'flashButton'", Button.class);
    target.ocrSwitch = Utils.findRequiredViewAsType(source, R.id.ocr_off, "field 'ocrSwitch'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.affix_camera_rl, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ContinuousCaptureActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButton = null;
    target.cameraButton = null;
    target.saveButton = null;
    target.surfaceView = null;
    target.focusView = null;
    target.flashButton = null;
    target.ocrSwitch = null;
    target.rootView = null;
  }
}
