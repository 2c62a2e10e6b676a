/*
 * A compound view shows a template field's label above an editable value and carries the field's
 * metadata as plain properties. An initial label and value can come from XML attributes. The
 * constructor reads these before inflating the layout, and init copies them into the TextView and
 * EditText. After that, the EditText holds the live value, and getFieldValue reads its text rather
 * than the stored field.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 时间轴 - 病例模板 field属性控件
 */
public class ChartTimelineTemplateView extends RelativeLayout {

    // 属性名字
    private String fieldName;
    // 属性值
    private String fieldValue;
    // 用户 ID
    private int userId;
    /**
     * Metadata carried with the view; no layout or drawing code here uses it.
     */
    private int status;
    private int fieldSort;
    private int fieldFormat;
    private int fieldParentId;
    private String templateFieldUid;

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public int getFieldSort() {
        return fieldSort;
    }

    public int getFieldFormat() {
        return fieldFormat;
    }

    public int getFieldParentId() {
        return fieldParentId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFieldSort(int fieldSort) {
        this.fieldSort = fieldSort;
    }

    public void setFieldFormat(int fieldFormat) {
        this.fieldFormat = fieldFormat;
    }

    public void setFieldParentId(int fieldParentId) {
        this.fieldParentId = fieldParentId;
    }

    /**
     * 上方的属性名
     */
    private TextView tvFieldName;
    /**
     * 属性内容，编辑框
     */
    private EditText etFieldValue;

    public ChartTimelineTemplateView(Context context) {
        this(context, null, 0);
    }

    public ChartTimelineTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartTimelineTemplateView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ChartTimelineTemplateView, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Matches raw indices 0 and 1, which must be the positions of the name and value
            // attributes in the ChartTimelineTemplateView styleable. Reordering the styleable
            // swaps which attribute fills which field; other attributes are ignored.
            switch (attr) {
                // fieldName
                case 0:
                    fieldName = a.getString(attr);
                    break;
                // fieldValue
                case 1:
                    fieldValue = a.getString(attr);
                    break;
                default:
                    break;
            }
        }
        // The values have already been copied to fields, so the TypedArray can be recycled before
        // init.
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates into this RelativeLayout itself, so the children are found with this view's own
        // findViewById.
        mInflater.inflate(R.layout.chart_timeline_template_view_layout, this);
        tvFieldName = (TextView) findViewById(R.id.chart_timeline_template_title);
        etFieldValue = (EditText) findViewById(R.id.chart_timeline_template_content);
        // An absent attribute leaves the field null, which setText shows as empty text.
        etFieldValue.setText(fieldValue);
        tvFieldName.setText(fieldName);
    }

    public TextView getTextView() {
        return tvFieldName;
    }

    public EditText getEditText() {
        return etFieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        // Updates both the field and the widget; this relies on init having set tvFieldName in the
        // constructor.
        tvFieldName.setText(fieldName);
    }

    /**
     * 获取输入框文字内容
     */
    public String getFieldValue() {
        // Returns what the user typed, which can differ from the fieldValue field once the text
        // has been edited.
        return etFieldValue.getText().toString();
    }

    /**
     * 设置属性文本
     */
    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
        etFieldValue.setText(fieldValue);
    }

    /**
     * 设置 field 名称的文字颜色
     */
    public void setFieldNameColor(int color) {
        tvFieldName.setTextColor(color);
    }

    public String getTemplateFieldUid() {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid) {
        this.templateFieldUid = templateFieldUid;
    }

}
