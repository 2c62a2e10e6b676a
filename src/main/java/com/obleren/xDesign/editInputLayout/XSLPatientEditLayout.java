/*
 * A single EditText row that works in one of two modes chosen by a string. In "edit" mode the user
 * types; in "select" mode the field is disabled and an arrow is shown. A preview flag locks each
 * mode further. setEditModel and isPreview both store their value and rerun setViewModel, so they
 * can be called in either order. In select mode outside preview, onInterceptTouchEvent keeps
 * touches from the EditText and arrow, and every text change is passed to an optional listener.
 */
package com.obleren.xDesign.editInputLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

public class XSLPatientEditLayout extends LinearLayout {

    private EditText mEditText;
    private ImageView editArrow;
    private LinearLayout editLayout;
    /**
     * A value of -1 means init installs no length filter.
     */
    private int maxLength = -1;
    private String hintText = "";
    /**
     * A value of -1 skips the minimum height; the XML constructor falls back to 24dp instead, so
     * only views from the other two constructors skip it.
     */
    private int editMinHeight = -1;
    private int editMaxHeight = 400;
    /**
     * Only "edit" and "select" match a case in setViewModel, and any other value leaves the views
     * unchanged.
     */
    private String editFormat = "edit";
    private boolean mIsPreview = false;

    public XSLPatientEditLayout(Context context) {
        super(context);
        init();
    }

    public XSLPatientEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSLPatientEditLayout);
        // The attributes are read before init so that it can apply them.
        maxLength = typedArray.getInt(R.styleable.XSLPatientEditLayout_maxLength, -1);
        hintText = typedArray.getString(R.styleable.XSLPatientEditLayout_etHintText);
        editMinHeight = typedArray.getInt(R.styleable.XSLPatientEditLayout_editMinHeight, 24);
        editMaxHeight = typedArray.getInt(R.styleable.XSLPatientEditLayout_editMaxHeight, 400);
        typedArray.recycle();
        init();
    }

    public XSLPatientEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.xsl_patient_edit_layout, this);
        mEditText = (EditText) findViewById(R.id.xsl_p_edit);
        mEditText.setHint(hintText);
        if (maxLength != -1) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (editMinHeight != -1) {
            mEditText.setMinHeight(ScreenUtil.dip2px(getContext(), editMinHeight));
        }
        // The field takes multi-line text, with the vertical scrollbar hidden and overscroll
        // effects off.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.setVerticalScrollBarEnabled(false);
        mEditText.setHorizontallyScrolling(true);
        mEditText.setOverScrollMode(OVER_SCROLL_NEVER);
        editArrow = (ImageView) findViewById(R.id.xsl_p_edit_arrow);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mListener != null)
                    mListener.textChange(editable);
            }
        });

    }

    public void isPreview(boolean isPreview) {
        mIsPreview = isPreview;
        setViewModel();
    }

    /**
     * 设置提示内容
     */
    public void setHint(CharSequence hintText) {
        mEditText.setHint(hintText);
    }

    /**
     * 获取EditText
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * 最大输入长度
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // This replaces any earlier filter with one for the new limit.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * @description 根据不同模式判断显示效果
     */
    public void setEditModel(String type){
        editFormat = type;
        setViewModel();
    }

    private void setViewModel(){
        switch (editFormat) {
            case "edit":
                // In edit mode, typing is allowed only outside preview, and the arrow is hidden.
                mEditText.setEnabled(!mIsPreview);
                editArrow.setVisibility(GONE);
                break;
            case "select":
                // In select mode the EditText never takes input. The arrow is shown and enabled
                // outside preview, and the text uses xsl_black_alpha_45 in preview and
                // xsl_black_alpha_80 otherwise.
                mEditText.setEnabled(false);
                editArrow.setVisibility(VISIBLE);
                editArrow.setEnabled(!mIsPreview);
                mEditText.setTextColor(mIsPreview ? getResources().getColor(R.color.xsl_black_alpha_45) : getResources().getColor(R.color.xsl_black_alpha_80));
                break;
        }
    }
    /**
     * 设置展示内容
     */
    public void setText(String contextText) {
        // Text set here goes through the EditText, so the TextWatcher fires and the listener is
        // notified as well.
        mEditText.setText(contextText);
    }

    /**
     * 获取输入内容
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    public interface XSLPatientEditListener {
        void textChange(Editable charSequence);
    }

    private XSLPatientEditListener mListener;

    public void setListener(XSLPatientEditListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This is true only in a non-edit mode outside preview, for example select with preview
        // off. In that case children receive no touches and this layout's own onTouchEvent handles
        // them.
        return !editFormat.equals("edit") && !mIsPreview;
    }
}
