package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

/** Binds an attachment's picture, its cover and the picture's click. */
public class AttachmentView_ViewBinding implements Unbinder {
  private AttachmentView target;

  private View viewMainImage;

  @UiThread
  public AttachmentView_ViewBinding(AttachmentView target) {
    this(target, target);
  }

  @UiThread
  public AttachmentView_ViewBinding(final AttachmentView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_image, "field 'mainImage' and method 'onClick'");
    target.mainImage = Utils.castView(view, R.id.main_image, "field 'mainImage'", ImageView.class);
    viewMainImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.coverContainer = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverContainer'", RelativeLayout.class);
    target.coverText = Utils.findRequiredViewAsType(source, R.id.cover_text, "field 'coverText'", TextView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.coverContainer = null;
    target.coverText = null;
    target.coverImage = null;

    viewMainImage.setOnClickListener(null);
    viewMainImage = null;
  }
}
