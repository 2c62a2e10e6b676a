/*
 * A compound view with two modes, switched by setCanInputEdit. In input mode it shows an EditText
 * with a live count/max character counter. In display mode it shows read-only text with a side
 * line. The XML constructor fills the fields before init inflates the layout and applies them.
 * Each text change updates the counter and then passes the Editable to the registered listener.
 */
package com.obleren.xDesign.editInputLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

public class XSLEditInputLayout extends LinearLayout {

    private TextView tvContent;
    private TextView tvCount;
    private EditText inputLayout;
    /**
     * These defaults hold for views built from code or through the three-argument constructor,
     * which reads no attributes.
     */
    private int maxLength = 30;
    private String hintText = "";
    /**
     * This minimum EditText height is in dp and is converted with ScreenUtil.dip2px in init.
     */
    private int editMinHeight = 72;
    private ConstraintLayout eiLayout;
    private View leftLine;
    private boolean canInputEdit = true;

    public XSLEditInputLayout(Context context) {
        super(context);
        init();
    }

    public XSLEditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSLEditInputLayout);
        maxLength = typedArray.getInt(R.styleable.XSLEditInputLayout_maxLength, 30);
        hintText = typedArray.getString(R.styleable.XSLEditInputLayout_etHintText);
        canInputEdit = typedArray.getBoolean(R.styleable.XSLEditInputLayout_canInputEdit, true);
        editMinHeight = typedArray.getInt(R.styleable.XSLEditInputLayout_editMinHeight, 72);
        typedArray.recycle();
        // init runs after the attributes are read, so the XML values reach the filter, counter,
        // hint and minimum height.
        init();
    }


    public XSLEditInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface XSLEditInputListener {
        void textChange(Editable charSequence);
    }

    /**
     * This listener is optional; while it is null, text changes only refresh the counter.
     */
    private XSLEditInputListener mListener;

    public void setListener(XSLEditInputListener listener) {
        this.mListener = listener;
    }

    /**
     * 初始化视图
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.xsl_edit_input_layout, this);
        eiLayout = (ConstraintLayout) findViewById(R.id.xsl_ei_layout);
        leftLine = findViewById(R.id.xsl_ei_line);
        tvContent = (TextView) findViewById(R.id.xsl_ei_content);
        inputLayout = (EditText) findViewById(R.id.xsl_ei_et);
        tvCount = (TextView) findViewById(R.id.xsl_ei_count);
        // A LengthFilter blocks input past maxLength, and the counter starts as 0/maxLength, for
        // example 0/30 with the defaults.
        inputLayout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        tvCount.setText("0/" + maxLength);
        inputLayout.setHint(hintText);
        inputLayout.setMinHeight(ScreenUtil.dip2px(getContext(), editMinHeight));
        // The mode is applied once here so that visibility, background and padding match the
        // starting flag.
        setCanInputEdit(canInputEdit);
        inputLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is refreshed before the listener sees the text; for example, typing
                // 5 characters with maxLength 30 shows 5/30.
                tvCount.setText(s.length() + "/" + maxLength);
                if (mListener != null) {
                    mListener.textChange(s);
                }
            }
        });
    }

    /**
     * 设置提示内容
     */
    public void setHint(CharSequence hintText) {
        inputLayout.setHint(hintText);
    }

    /**
     * 获取EditText
     */
    public EditText getInputLayout() {
        return inputLayout;
    }

    /**
     * 最大输入长度
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // The new filter array swaps in the new limit, and the counter is rebuilt from the current
        // text; 12 characters with a limit of 20 shows 12/20.
        inputLayout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        tvCount.setText(inputLayout.getText().length() + "/" + maxLength);
    }

    /**
     * 是否可以输入内容
     */
    public boolean isCanInputEdit() {
        return canInputEdit;
    }

    /**
     * 是否可以输入内容
     */
    public void setCanInputEdit(boolean canInputEdit) {
        this.canInputEdit = canInputEdit;
        // Input mode shows the EditText and counter and hides the read-only text and side line,
        // while display mode does the reverse.
        leftLine.setVisibility(canInputEdit ? GONE : VISIBLE);
        tvContent.setVisibility(canInputEdit ? GONE : VISIBLE);
        inputLayout.setVisibility(canInputEdit ? VISIBLE : GONE);
        tvCount.setVisibility(canInputEdit ? VISIBLE : GONE);
        // Input mode gets a 120dp minimum height, 12dp top padding and the gray input background,
        // while display mode drops both to 0 on white.
        eiLayout.setMinHeight(canInputEdit ? ScreenUtil.dip2px(getContext(), 120) : 0);
        eiLayout.setPadding(0, ScreenUtil.dip2px(getContext(), canInputEdit ? 12 : 0), 0, 0);
        eiLayout.setBackgroundResource(canInputEdit ? R.drawable.xsl_xd_bg_et_gray : R.color.xsl_bg_white);
    }

    /**
     * 设置展示内容
     */
    public void setText(String contextText) {
        // This fills only the read-only TextView; getText reads the EditText, so text set here is
        // not what getText returns.
        tvContent.setText(contextText);
    }

    /**
     * 获取输入内容
     */
    public String getText() {
        return inputLayout.getText().toString();
    }
}
