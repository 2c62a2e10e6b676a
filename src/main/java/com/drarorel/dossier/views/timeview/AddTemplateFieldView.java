package com.drarorel.dossier.views.timeview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "add a template field" row, the same view as
 * com.obleren.xDesign.customview.datepicker.AddTemplateFieldView.
 */
public class AddTemplateFieldView extends com.obleren.xDesign.customview.datepicker.AddTemplateFieldView {

    public AddTemplateFieldView(Context context) {
        super(context);
    }

    public AddTemplateFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
