/*
 * Assigns each bound view field of TagSelectActivity from the layout and later clears them all.
 * Both constructors end in the two-argument one, which looks up every id under the given root.
 * Utils.findRequiredViewAsType throws if a view is missing or has the wrong type, naming the field
 * in its message. unbind drops the target first, so it can succeed only once.
 */
package com.welveza.medchart.medtag;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.FlowLayout;

public class TagSelectActivity_ViewBinding implements Unbinder {
  private TagSelectActivity target;

  /**
   * Uses the window's decor view as the root, so ids from the activity layout and from the title
   * bar resources are all found under one view.
   */
  public TagSelectActivity_ViewBinding(TagSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups happen at once here, so every id must already be in the content view. The activity
   * binds right after setContentView.
   */
  public TagSelectActivity_ViewBinding(TagSelectActivity target, View source) {
    this.target = target;

    target.tagTip = Utils.findRequiredViewAsType(source, R.id.tag_tip, "field 'tagTip'", TextView.class);
    target.noTag = Utils.findRequiredViewAsType(source, R.id.no_tag, "field 'noTag'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.customTag = Utils.findRequiredViewAsType(source, R.id.custom_tag, "field 'customTag'", TextView.class);
    target.loadingTag = Utils.findRequiredViewAsType(source, R.id.loading_tag, "field 'loadingTag'", ProgressBar.class);
    target.progressBarText = Utils.findRequiredViewAsType(source, R.id.progress_bar_text, "field 'progressBarText'", TextView.class);
    target.tagListAllTagLayout = Utils.findRequiredViewAsType(source, R.id.tag_list_all_tag_layout, "field 'tagListAllTagLayout'", LinearLayout.class);
    target.tagListCurrentTags = Utils.findRequiredViewAsType(source, R.id.tag_list_current_tags, "field 'tagListCurrentTags'", FlowLayout.class);
    target.tagListAllTags = Utils.findRequiredViewAsType(source, R.id.tag_list_all_tags, "field 'tagListAllTags'", FlowLayout.class);
    target.editSave = Utils.findRequiredViewAsType(source, R.id.edit_save, "field 'editSave'", Button.class);
    target.medicalRecordNum = Utils.findRequiredViewAsType(source, R.id.md_num, "field 'medicalRecordNum'", TextView.class);
    target.backTitleBack = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_back, "field 'backTitleBack'", LinearLayout.class);
    target.allRecords = Utils.findRequiredViewAsType(source, R.id.all_records, "field 'allRecords'", TextView.class);
  }

  @Override
  public void unbind() {
    TagSelectActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails at once instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's view fields are null, so no later callback may touch them.
    target.tagTip = null;
    target.noTag = null;
    target.emptyView = null;
    target.customTag = null;
    target.loadingTag = null;
    target.progressBarText = null;
    target.tagListAllTagLayout = null;
    target.tagListCurrentTags = null;
    target.tagListAllTags = null;
    target.editSave = null;
    target.medicalRecordNum = null;
    target.backTitleBack = null;
    target.allRecords = null;
  }
}
