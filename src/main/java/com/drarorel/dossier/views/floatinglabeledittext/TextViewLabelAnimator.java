package com.drarorel.dossier.views.floatinglabeledittext;

import android.view.View;
import android.widget.TextView;

/**
 * LabelAnimator implementation for TextView and subclasses
 */
public class TextViewLabelAnimator<InputWidgetT extends TextView> extends DefaultLabelAnimator<InputWidgetT> {
  public TextViewLabelAnimator() {
  }

  public TextViewLabelAnimator(float anchorScaleX, float anchorScaleY, float floatScaleX, float floatScaleY) {
    super(anchorScaleX, anchorScaleY, floatScaleX, floatScaleY);
  }

  @Override
  protected float getTargetX(InputWidgetT inputWidget, boolean animateToFloat) {
    // The floated label lines up with the compound padding, which includes any drawable, and the
    // anchored label with the plain left padding.
    return inputWidget.getLeft() + (animateToFloat ? inputWidget.getCompoundPaddingLeft() : inputWidget.getPaddingLeft());
  }

  @Override
  protected float getTargetY(InputWidgetT inputWidgetT, View label, boolean animateToFloat) {
    if (animateToFloat) {
      int lineHeight = inputWidgetT.getLineHeight();
      int lineCount = inputWidgetT.getLineCount();

      // position the label so it is at the bottom of the input widget
      float animatedY = inputWidgetT.getBottom() - inputWidgetT.getPaddingBottom() - label.getHeight();

      // if the text is multi-line we want to animate to 1 line from the bottom
      if (lineCount > 1) {
        animatedY -= (lineCount - 1) * lineHeight;
      }

      // then decrease the y a line at a time while it is below the first line
      while (animatedY - inputWidgetT.getTop() > lineHeight) {
        animatedY -= lineHeight;
      }
      return animatedY;
    }
    // Anchored, the label sits above the widget's top by its height times the anchored scale.
    return inputWidgetT.getTop() - (getTargetScale(animateToFloat) * label.getHeight());
  }
}
