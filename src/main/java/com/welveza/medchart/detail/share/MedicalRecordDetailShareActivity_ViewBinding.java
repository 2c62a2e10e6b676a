/*
 * Wires the activity's annotated fields to views found under a source view and attaches listeners
 * that forward touch and click events to the activity's handlers. The one-argument constructor
 * uses the window's decor view as the source. Views that carry listeners are kept in fields so
 * unbind can detach them and clear every bound reference.
 */
package com.welveza.medchart.detail.share;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class MedicalRecordDetailShareActivity_ViewBinding implements Unbinder {
  private MedicalRecordDetailShareActivity target;

  private View view7f090751;

  private View view7f0902f2;

  private View view7f090128;

  public MedicalRecordDetailShareActivity_ViewBinding(MedicalRecordDetailShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MedicalRecordDetailShareActivity_ViewBinding(final MedicalRecordDetailShareActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted description names the field in
    // that error.
    target.noteList = Utils.findRequiredViewAsType(source, R.id.share_note_list, "field 'noteList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.footer, "field 'footer' and method 'footerTouch'");
    target.footer = Utils.castView(view, R.id.footer, "field 'footer'", RelativeLayout.class);
    view7f0902f2 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.footerTouch(p0, p1);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, com.obleren.R.id.root_view, "field 'rootView'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
    view = Utils.findRequiredView(source, R.id.cb_select_all, "field 'cbSelectAll' and method 'selectAllOnClick'");
    target.cbSelectAll = Utils.castView(view, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    view7f090128 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAllOnClick();
      }
    });
    // tv_confirm has no field. Only its click is forwarded, to confirmOnClick.
    view = Utils.findRequiredView(source, com.obleren.R.id.tv_confirm, "method 'confirmOnClick'");
    view7f090751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    MedicalRecordDetailShareActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteList = null;
    target.footer = null;
    target.rootView = null;
    target.topBar = null;
    target.cbSelectAll = null;

    // Listeners are removed so the views no longer reference the activity through these callbacks.
    view7f0902f2.setOnTouchListener(null);
    view7f0902f2 = null;
    view7f090128.setOnClickListener(null);
    view7f090128 = null;
    view7f090751.setOnClickListener(null);
    view7f090751 = null;
  }
}
