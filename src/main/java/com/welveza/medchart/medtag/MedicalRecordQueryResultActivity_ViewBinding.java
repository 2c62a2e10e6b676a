/*
 * Connects the activity's view fields to the views in its layout and clears them again. The
 * constructor looks up each view by ID under a root view, by default the window's decor view, and
 * writes it into the matching field. unbind sets each of those fields back to null and can succeed
 * only once per binding.
 */
package com.welveza.medchart.medtag;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;

public class MedicalRecordQueryResultActivity_ViewBinding implements Unbinder {
  private MedicalRecordQueryResultActivity target;

  public MedicalRecordQueryResultActivity_ViewBinding(MedicalRecordQueryResultActivity target) {
    // Uses the whole window as the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public MedicalRecordQueryResultActivity_ViewBinding(MedicalRecordQueryResultActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when an ID is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.backTitleLeftImg = Utils.findRequiredViewAsType(source, R.id.back_title_left_img, "field 'backTitleLeftImg'", ImageView.class);
    target.backTitleLeftText = Utils.findRequiredViewAsType(source, R.id.back_title_left_text, "field 'backTitleLeftText'", TextView.class);
    target.backTitleBack = Utils.findRequiredViewAsType(source, R.id.back_title_back, "field 'backTitleBack'", LinearLayout.class);
    target.tagNames = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tag_names, "field 'tagNames'", TextView.class);
    target.mrNum = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.mr_num, "field 'mrNum'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.sortingItem = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.sorting_item, "field 'sortingItem'", TextView.class);
    target.backTitleTitle = Utils.findRequiredViewAsType(source, R.id.back_title_title, "field 'backTitleTitle'", TextView.class);
    target.backTitleRightImg = Utils.findRequiredViewAsType(source, R.id.back_title_right_img, "field 'backTitleRightImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    MedicalRecordQueryResultActivity target = this.target;
    // A second unbind finds target null and throws, so each binding clears the fields only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backTitleLeftImg = null;
    target.backTitleLeftText = null;
    target.backTitleBack = null;
    target.tagNames = null;
    target.mrNum = null;
    target.recyclerview = null;
    target.sortingItem = null;
    target.backTitleTitle = null;
    target.backTitleRightImg = null;
  }
}
