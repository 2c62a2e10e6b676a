/*
 * Wraps a floating-label text field for one patient-info template field, inflated from
 * patient_info_template_layout. Setters pass styling, title and content through to the
 * FloatingLabelEditText. setNumericType and setDateType change what the field accepts. The
 * template uid, name, parent id, format, sort, status and user id are only stored here for the
 * caller and do not affect what is shown.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.EmojiFilter;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;

public class PatientInfoTemplateView extends RelativeLayout {

    /**
     * The inner widgets are looked up once in init, and every method called after construction
     * relies on them.
     */
    private FloatingLabelEditText editText;
    private View coverView;
    private ImageView arrow;
    private String templateUid;
    /**
     * This is a stored name only; the visible label comes from setTitle.
     */
    private String templateFieldName;
    private int templateFieldParentId;
    private int templateFieldFormant;
    private int templateFieldSort;
    private int templateFieldStatus;
    private int UserId;

    public PatientInfoTemplateView(Context context) { this(context,null);}
    public PatientInfoTemplateView(Context context, AttributeSet attrs) { this(context,attrs,0);}
    public PatientInfoTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.patient_info_template_layout,this);
        editText = (FloatingLabelEditText)findViewById(R.id.floating_label_edittext);
        coverView = findViewById(R.id.template_field_cover);
        arrow = (ImageView) findViewById(R.id.template_field_arrow);
        //过滤输入中的表情符号
        InputFilter[] filters ={new EmojiFilter()};
        editText.getInputWidget().setFilters(filters);
    }
    public void setTextSize(float size){
        editText.setInputWidgetTextSize(size);
    }
    public void setSingleLine(boolean signleLine){
        editText.setSingleLine(signleLine);
    }
    public void setLineSpacingExtra(float space){
        editText.setLineSpacingExtra(space);
    }
    public void setTextColor(int color){
        editText.setInputWidgetTextColor(color);
    }
    public void setTitle(String title){
        editText.setLabelText(title);
    }
    public void setContent(String content){
        editText.setInputWidgetText(content);
    }
    public FloatingLabelEditText getEditText() {
        return editText;
    }
    public String getTemplateUid() {
        return templateUid;
    }

    public void setTemplateUid(String templateUid) {
        this.templateUid = templateUid;
    }
    /**
     * Accepts digits with a decimal point, such as "36.5".
     */
    public void setNumericType(){
        editText.setInputWidgetInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    /**
     * TYPE_NULL together with a null key listener stops typing, so the value has to be set from
     * outside. The arrow and the cover view are shown, and callers reach the cover through
     * getCoverView to handle taps.
     */
    public void setDateType(){
        editText.setInputWidgetInputType(InputType.TYPE_NULL);
        editText.setInputWidgetKeyListener(null);
        arrow.setVisibility(VISIBLE);
        coverView.setVisibility(VISIBLE);
    }

    public View getCoverView() {
        return coverView;
    }
    public String getTemplateFieldName() {
        return templateFieldName;
    }

    public void setTemplateFieldName(String templateFieldName) {
        this.templateFieldName = templateFieldName;
    }

    public int getTemplateFieldParentId() {
        return templateFieldParentId;
    }

    public void setTemplateFieldParentId(int templateFieldParentId) {
        this.templateFieldParentId = templateFieldParentId;
    }

    public int getTemplateFieldFormant() {
        return templateFieldFormant;
    }

    public void setTemplateFieldFormant(int templateFieldFormant) {
        this.templateFieldFormant = templateFieldFormant;
    }

    public int getTemplateFieldSort() {
        return templateFieldSort;
    }

    public void setTemplateFieldSort(int templateFieldSort) {
        this.templateFieldSort = templateFieldSort;
    }

    public int getTemplateFieldStatus() {
        return templateFieldStatus;
    }

    public void setTemplateFieldStatus(int templateFieldStatus) {
        this.templateFieldStatus = templateFieldStatus;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
