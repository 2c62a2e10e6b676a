package com.drarorel.dossier.views.ocrview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class OcrCameraView_ViewBinding implements Unbinder {
  private OcrCameraView target;

  public OcrCameraView_ViewBinding(OcrCameraView target) {
    this(target, target);
  }

  public OcrCameraView_ViewBinding(OcrCameraView target, View source) {
    this.target = target;

    target.backImg = Utils.findRequiredViewAsType(source, R.id.back_img, "field 'backImg'", ImageView.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.close_view, "field 'closeView'", ImageView.class);
    target.applyBtn = Utils.findRequiredViewAsType(source, R.id.apply_btn, "field 'applyBtn'", Button.class);
  }

  @Override
  public void unbind() {
    OcrCameraView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backImg = null;
    target.closeView = null;
    target.applyBtn = null;
  }
}
