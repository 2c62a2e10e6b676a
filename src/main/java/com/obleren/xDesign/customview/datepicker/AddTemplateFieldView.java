/*
 * Shows a single template field name in a row inflated from a fixed layout, and setTitle writes
 * the text into the cached label.
 */
package com.obleren.xDesign.customview.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleren.xDesign.R;

public class AddTemplateFieldView extends RelativeLayout {
    private TextView titleView;

    public AddTemplateFieldView(Context context) {
        // The shorter constructors chain down to the three-argument one, so inflation runs exactly
        // once, in init.
        this(context, null);
    }

    public AddTemplateFieldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddTemplateFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the parent attaches the layout, so the label lookup searches this
     * row.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cl_view_add_templet_field, this);
        titleView = findViewById(R.id.template_field_name);
    }

    public void setTitle(String titleText) {
        titleView.setText(titleText);
    }
}
