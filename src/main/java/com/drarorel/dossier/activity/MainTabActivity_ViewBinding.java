/*
 * Binds MainTabActivity's layout views to its fields and clears them again. Each constructor
 * resolves every field by ID from the source view through findRequiredViewAsType, which throws if
 * a view is missing or of the wrong type. unbind nulls each field so the views can be released.
 */
package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class MainTabActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is set to null in unbind, which marks the binding as cleared.
   */
  private MainTabActivity target;

  public MainTabActivity_ViewBinding(MainTabActivity target) {
    // Without a given source view, the window's decor view is searched, so every view in the
    // activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
    this.target = target;

    // The description string names the field in the exception thrown when the ID is not found or
    // has another type.
    target.mainTabFrame = Utils.findRequiredViewAsType(source, R.id.main_tab_frame, "field 'mainTabFrame'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.radioMedicalRecord = Utils.findRequiredViewAsType(source, R.id.tab_medical_record, "field 'radioMedicalRecord'", RadioButton.class);
    target.radioFollowUp = Utils.findRequiredViewAsType(source, R.id.tab_follow_up, "field 'radioFollowUp'", RadioButton.class);
    target.radioDiscussionCircle = Utils.findRequiredViewAsType(source, R.id.tab_discussion_circle, "field 'radioDiscussionCircle'", RadioButton.class);
    target.radioAgent = Utils.findRequiredViewAsType(source, R.id.tab_agent, "field 'radioAgent'", RadioButton.class);
    target.radioUserCenter = Utils.findRequiredViewAsType(source, R.id.tab_usercenter, "field 'radioUserCenter'", RadioButton.class);
    target.followUpTip = Utils.findRequiredViewAsType(source, R.id.index_tab_badge_followup, "field 'followUpTip'", TextView.class);
    target.discussionCircleTip = Utils.findRequiredViewAsType(source, R.id.index_tab_badge_social, "field 'discussionCircleTip'", ImageView.class);
    target.userCenterTip = Utils.findRequiredViewAsType(source, R.id.index_tab_badge_me, "field 'userCenterTip'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainTabActivity target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views after unbind.
    target.mainTabFrame = null;
    target.container = null;
    target.radioMedicalRecord = null;
    target.radioFollowUp = null;
    target.radioDiscussionCircle = null;
    target.radioAgent = null;
    target.radioUserCenter = null;
    target.followUpTip = null;
    target.discussionCircleTip = null;
    target.userCenterTip = null;
  }
}
