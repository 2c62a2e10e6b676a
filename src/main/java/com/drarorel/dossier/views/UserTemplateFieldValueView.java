/*
 * Shows one template field as a label next to an editable value, with the starting label and value
 * taken from XML attributes. The constructor reads the attributes into fields before inflating,
 * because init copies them into the child views. After that, the getters and setters work directly
 * on the views. The template field uid is only stored, for callers to read back.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

public class UserTemplateFieldValueView extends RelativeLayout {
    private TextView tv_FieldName;
    private EditText edit_FieldValue;
    private String fieldName;
    private String fieldValue;
    private String chartTimelineUid, templateFieldUid;

    public UserTemplateFieldValueView(Context context) {
        this(context, null);
    }

    public UserTemplateFieldValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTemplateFieldValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性的
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.UserTemplateFieldValueView, defStyleAttr, 0);
        // getIndexCount covers only the attributes actually set in XML, so an unset name or value
        // stays null when init applies it.
        int count = mTypedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = mTypedArray.getIndex(i);
            // The switch keys on the styleable index: index 0 is taken as the field name and index
            // 1 as the value, and any other index is ignored.
            switch (attr) {
                // field name attribute
                case 0:
                    fieldName = mTypedArray.getString(attr);
                    break;

                // field value attribute
                case 1:
                    fieldValue = mTypedArray.getString(attr);
                    break;
            }
        }
        // 释放获得的TypeArray
        mTypedArray.recycle();
        // Runs after recycle and uses only the strings already copied out of the TypedArray.
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_templetfield_value, this);
        tv_FieldName = (TextView) findViewById(R.id.user_templetfield_value_fieldtv);
        edit_FieldValue = (EditText) findViewById(R.id.user_templetfield_value_valuetv);
        edit_FieldValue.setText(fieldValue);
        tv_FieldName.setText(fieldName);
    }

    public void setFieldNameColor(int sColor) {
        tv_FieldName.setTextColor(sColor);
    }

    public String getTemplateFieldUid() {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid) {
        this.templateFieldUid = templateFieldUid;
    }

    /**
     * Each call adds another watcher rather than replacing earlier ones.
     */
    public void setTextWatcher(TextWatcher mTextWatcher) {
        edit_FieldValue.addTextChangedListener(mTextWatcher);
    }

    public void setValueGravity(int type) {
        edit_FieldValue.setGravity(type);
    }

    public String getFieldName() {
        return tv_FieldName.getText().toString();
    }

    public void setFieldName(String FieldName) {
        tv_FieldName.setText(FieldName);
    }

    /**
     * Read from the EditText on every call, so it reflects the user's edits and not the value
     * given at construction.
     */
    public String getFieldValue() {
        return edit_FieldValue.getText().toString();
    }

    public void setFieldValue(String tv_FieldValue) {
        edit_FieldValue.setText(tv_FieldValue);
    }

    public EditText getEditText() {
        return edit_FieldValue;
    }

}
