/*
 * Compound view that shows a field label and its value in two TextViews inflated from a layout,
 * with starting text read from XML attributes. Every constructor ends in the three-argument one.
 * It copies the attributes into fields before init inflates the layout, so the text views exist
 * before any setter can run. The value getter reads back whatever the value view shows, while the
 * content and uid fields are only stored for callers.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 用户模板字段值显示
 */
public class UserTemplateFieldBaseinfoValueView extends RelativeLayout
{
    private String fieldName;
    private String fieldValue;
    private String fieldContent;

    private String templateFieldUid;
    private TextView tv_FieldName, edit_FieldValue;

    public UserTemplateFieldBaseinfoValueView(Context context)
    {
        this(context, null);
    }

    public UserTemplateFieldBaseinfoValueView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UserTemplateFieldBaseinfoValueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserTemplateFieldValueView,
                                                      defStyle, 0);

        int n = a.getIndexCount();

        for (int i = 0; i < n; i++)
        {
            // getIndex gives the position within the styleable array, so case 0 is its first
            // attribute and case 1 its second.
            int attr = a.getIndex(i);
            switch (attr)
            {
                case 0:
                    fieldName = a.getString(attr);
                    break;
                case 1:
                    fieldValue = a.getString(attr);
                    break;

            }
        }
        // Recycled only after the attribute strings have been copied into fields.
        a.recycle();
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.user_templetfield_baseinfo_value, this);
        tv_FieldName = (TextView) findViewById(R.id.user_templetfield_baseinfo_value_fieldtv);
        edit_FieldValue = (TextView) findViewById(R.id.user_templetfield_baseinfo_value_valuetv);
        // Shows the XML name as it is, whereas setFieldName wraps it in square brackets, so "Age"
        // becomes "[Age]".
        edit_FieldValue.setText(fieldValue);
        tv_FieldName.setText(fieldName);
    }

    public String getFieldContent()
    {
        return fieldContent;
    }

    public void setFieldContent(String fieldContent)
    {
        this.fieldContent = fieldContent;
    }

    public void setFieldNameColor(int color)
    {
        tv_FieldName.setTextColor(color);
    }

    public String getTemplateFieldUid()
    {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid)
    {
        this.templateFieldUid = templateFieldUid;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
        tv_FieldName.setText("[" + this.fieldName + "]");
    }

    /**
     * Reads the displayed text rather than the fieldValue field, which keeps only the XML value,
     * so text set through setFieldValue is returned too.
     */
    public String getFieldValue()
    {
        return edit_FieldValue.getText().toString();
    }

    public void setFieldValue(String fieldValue)
    {
        edit_FieldValue.setText(fieldValue);
    }
}
