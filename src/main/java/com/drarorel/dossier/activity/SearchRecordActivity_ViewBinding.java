package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

/** Binds the record search's empty-search view and its create-record button. */
public class SearchRecordActivity_ViewBinding implements Unbinder {
  private SearchRecordActivity target;

  private View viewBtmNext;

  @UiThread
  public SearchRecordActivity_ViewBinding(SearchRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchRecordActivity_ViewBinding(final SearchRecordActivity target, View source) {
    this.target = target;

    View view;
    target.defaultView = Utils.findRequiredViewAsType(source, R.id.default_view, "field 'defaultView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btm_next, "method 'onClick'");
    viewBtmNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.defaultView = null;

    viewBtmNext.setOnClickListener(null);
    viewBtmNext = null;
  }
}
