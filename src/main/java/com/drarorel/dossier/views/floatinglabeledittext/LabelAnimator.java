/*
 * Moves a label view between an anchored and a floating position beside an input widget;
 * isAnchored reports the current state.
 */
package com.drarorel.dossier.views.floatinglabeledittext;

import android.view.View;

/**
 * Controls the label's animations.
 */
public interface LabelAnimator<InputWidgetT extends View> {

  void anchorLabel(InputWidgetT inputWidget, View label);

  void floatLabel(InputWidgetT inputWidget, View label);

  void setLabelAnchored(InputWidgetT inputWidget, View label, boolean anchored);

  boolean isAnchored();
}
