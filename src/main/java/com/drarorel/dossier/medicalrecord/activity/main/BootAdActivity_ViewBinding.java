package com.drarorel.dossier.medicalrecord.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class BootAdActivity_ViewBinding implements Unbinder {
  private BootAdActivity target;

  private View viewAdImage;

  private View viewSkipBtn;

  public BootAdActivity_ViewBinding(BootAdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BootAdActivity_ViewBinding(final BootAdActivity target, View source) {
    this.target = target;

    View view;
    // The ad image is both a field and a click target: found once, then cast.
    view = Utils.findRequiredView(source, R.id.ad_image, "field 'adImage' and method 'jumpToAdPage'");
    target.adImage = Utils.castView(view, R.id.ad_image, "field 'adImage'", ImageView.class);
    viewAdImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToAdPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onClick'");
    target.skipBtn = Utils.castView(view, R.id.skip_btn, "field 'skipBtn'", Button.class);
    viewSkipBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.clickView = Utils.findRequiredView(source, R.id.click_view, "field 'clickView'");
  }

  @Override
  public void unbind() {
    BootAdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adImage = null;
    target.skipBtn = null;
    target.clickView = null;

    viewAdImage.setOnClickListener(null);
    viewAdImage = null;
    viewSkipBtn.setOnClickListener(null);
    viewSkipBtn = null;
  }
}
