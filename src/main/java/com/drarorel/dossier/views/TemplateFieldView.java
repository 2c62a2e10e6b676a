/*
 * One row of a template field list, showing a field name and its value type, with add and delete
 * controls. Clicks on those controls go to listeners set by the caller and to Sensors click
 * tracking. The format exists only as the displayed text: setTemplateFieldValueType writes a
 * string resource, and getTemplateFieldFormat reads it back by comparing that text.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class TemplateFieldView extends RelativeLayout{
    /**
     * Format codes used by both the setter and the reader of the displayed value type.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    private TextView addTemplateField;
    private ImageView deleteTemplateField;
    private TextView templateFieldName;
    private TextView templateFieldValueType;

    /**
     * These stay null until set, so clicks before then are only tracked.
     */
    private OnDeleteTemplateFieldClickListener deleteListener;
    private OnAddTemplateFieldClickListener addListener;
    public TemplateFieldView(Context context) {
        this(context,null);
    }
    public TemplateFieldView(Context context, AttributeSet attrs) { this(context,attrs,0);}
    public TemplateFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_templet_field,this);
        deleteTemplateField = (ImageView) findViewById(R.id.template_field_delete);
        addTemplateField = (TextView) findViewById(R.id.template_field_add);
        templateFieldName = (TextView) findViewById(R.id.template_field_name);
        templateFieldValueType = (TextView) findViewById(R.id.template_field_value_name);

        deleteTemplateField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null){
                    deleteListener.onDeleteClick();
                }
                // Tracking runs on every click, whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addTemplateField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null){
                    addListener.onAddClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public String getTemplateFieldName() {
        return templateFieldName.getText().toString();
    }

    public void setTemplateFieldName(String templateFieldName) {
        this.templateFieldName.setText(templateFieldName);
    }

    /**
     * Any text other than "日期" (date) or "数字" (number), including an empty label, counts as text.
     * The round trip works only when common_date and common_number resolve to exactly those
     * strings. For example, setTemplateFieldValueType(2) followed by this call gives 2 only if
     * common_date reads "日期".
     */
    public int getTemplateFieldFormat() {
        String fieldValueType = templateFieldValueType.getText().toString();
        if (fieldValueType.equals("日期")){
            return TEMPLATE_FIELD_FORMAT_DATE;
        }
        if (fieldValueType.equals("数字")){
            return TEMPLATE_FIELD_FORMAT_NUMBER;
        }
        return TEMPLATE_FIELD_FORMAT_TEXT;
    }

    /**
     * A code other than 0, 1 or 2 leaves the previously shown type, so the getter keeps returning
     * the older format.
     */
    public void setTemplateFieldValueType(int templateFieldFormat) {
        if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_TEXT){
            this.templateFieldValueType.setText(R.string.common_text);
        }
        else if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_DATE){
            this.templateFieldValueType.setText(R.string.common_date);
        }
        else if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_NUMBER){
            this.templateFieldValueType.setText(R.string.common_number);
        }
    }
    /**
     * GONE rather than INVISIBLE, so a hidden control frees its space in the row.
     */
    public void setAddViewVisibility(boolean visible){
        if (visible){
            addTemplateField.setVisibility(VISIBLE);
        }
        else {
            addTemplateField.setVisibility(GONE);
        }
    }
    public void setDeleteViewVisibility(boolean visible){
        if (visible){
            deleteTemplateField.setVisibility(VISIBLE);
        }
        else {
            deleteTemplateField.setVisibility(GONE);
        }
    }
    /**
     * A null argument is ignored, so once a listener is set it cannot be removed through these
     * setters.
     */
    public void setOnAddTemplateFieldClickListener(OnAddTemplateFieldClickListener onAddTemplateFieldClickListener){
        if (onAddTemplateFieldClickListener != null){
            this.addListener = onAddTemplateFieldClickListener;
        }
    }
    public void setOnDeleteTemplateFieldClickListener(OnDeleteTemplateFieldClickListener onDeleteTemplateFieldClickListener){
        if (onDeleteTemplateFieldClickListener != null){
            this.deleteListener = onDeleteTemplateFieldClickListener;
        }
    }
    /**
     * The callbacks carry no arguments, so the caller has to know which row each listener belongs
     * to.
     */
    public interface OnAddTemplateFieldClickListener{
        void onAddClick();
    }
    public interface OnDeleteTemplateFieldClickListener{
        void onDeleteClick();
    }
}
