/*
 * Extends the material TextInputLayout with its own inflated EditText and two custom 1dp
 * underlines, one shown while the field has focus and the other while it does not. The xml
 * attribute isHightlignt, true by default, decides whether focus changes swap the lines; when it
 * is false, this class only ever makes the unfocused line visible. Focus events are also forwarded
 * to an optional focusChangeListener. The visibility helpers either hide both lines or restore the
 * line that matches the highlight setting.
 */
package com.obleren.xDesign.textInputLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class XSLTextInputLayout extends TextInputLayout {
    /**
     * Read once in the attribute constructors; the single-argument constructor keeps the default
     * of true.
     */
    private boolean isHightlignt = true; //是否需要高亮

    public XSLTextInputLayout(Context context) {
        super(context);
        init(context);
    }

    public XSLTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSLTextInputLayout);
        this.isHightlignt = typedArray.getBoolean(R.styleable.XSLTextInputLayout_isHightlignt, true);
        // The TypedArray is recycled as soon as its single value has been read.
        typedArray.recycle();
        init(context);

    }


    public XSLTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSLTextInputLayout);
        this.isHightlignt = typedArray.getBoolean(R.styleable.XSLTextInputLayout_isHightlignt, true);
        typedArray.recycle();
        init(context);
    }

    private EditText inputEditText;
    private View facusLine;
    private View unFacusLine;

    private void init(Context context) {
        //input view
        View view = LayoutInflater.from(context).inflate(R.layout.xsl_text_layout, null);
        inputEditText = view.findViewById(R.id.textInput_edittext);

        // Both lines share this one params object (full width, 1dp tall, 15dp top margin), so
        // editing it changes both lines.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 1));
        layoutParams.setMargins(0, ScreenUtil.dip2px(context, 15), 0, 0);

        //focused line
        facusLine = new View(context);
        facusLine.setLayoutParams(layoutParams);
        facusLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(null, 8));
        facusLine.setPadding(0, ScreenUtil.dip2px(context, 15), 0, 0);

        //unfocused line
        unFacusLine = new View(context);
        unFacusLine.setLayoutParams(layoutParams);
        unFacusLine.setBackgroundColor(context.getResources().getColor(R.color.xsl_black_alpha_5));
        unFacusLine.setPadding(0, ScreenUtil.dip2px(context, 15), 0, 0);

        this.addView(view);
        // The lines are inserted at child indexes 1 and 2 rather than appended.
        this.addView(facusLine, 1);
        this.addView(unFacusLine, 2);


        // Starts in the unfocused state: only the unfocused line is visible until the field first
        // gains focus.
        facusLine.setVisibility(GONE);
        //设置焦点变化监听
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With highlighting on, gaining focus shows facusLine and hides unFacusLine. With
                // it off the lines are left as they are, but the listener below is still notified.
                if (isHightlignt == true) {
                    facusLine.setVisibility(hasFocus ? VISIBLE : GONE);
                    unFacusLine.setVisibility(hasFocus ? GONE : VISIBLE);
                }
                if (facusChangeListener != null) {
                    facusChangeListener.focusChange(hasFocus);
                }
            }
        });

    }

    /**
     * 设置下划线颜色
     *
     * @param colors
     */
    public void setFacusLineThemeColors(int[] colors) {
        // Replaces the focused line's background with a gradient built from the given colours; the
        // unfocused line is unchanged.
        facusLine.setBackground(XSLDrawableUtils.getGradientButtonDrawable(facusLine.getContext(), colors));
    }


    public EditText getInputEditText() {
        return this.inputEditText;
    }

    /**
     * 设置输入的可见
     *
     * @param visibile
     */
    public void setInputEditTextVisibile(boolean visibile) {
        inputEditText.setVisibility(visibile ? View.VISIBLE : View.GONE);
        if (visibile == false) {
            facusLine.setVisibility(View.GONE);
            unFacusLine.setVisibility(GONE);
        } else {
            if (isHightlignt == true) {
                // The line is chosen from isFocusable rather than current focus, so a focusable
                // field shows the focused line here even when it does not hold focus.
                facusLine.setVisibility(inputEditText.isFocusable() ? VISIBLE : GONE);
                unFacusLine.setVisibility(inputEditText.isFocusable() ? GONE : VISIBLE);
            } else {
                unFacusLine.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Receives each focus change of the inner EditText; null means no callback.
     */
    private focusChangeListener facusChangeListener;

    public void setFacusChangeListener(focusChangeListener listener) {
        this.facusChangeListener = listener;
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with a single length limit.
        this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Follows the same line rules as setInputEditTextVisibile, but leaves the EditText's own
     * visibility untouched.
     */
    public void hideLine(boolean isHide) {
        if (isHide == true) {
            facusLine.setVisibility(View.GONE);
            unFacusLine.setVisibility(GONE);
        } else {
            if (isHightlignt == true) {
                facusLine.setVisibility(inputEditText.isFocusable() ? VISIBLE : GONE);
                unFacusLine.setVisibility(inputEditText.isFocusable() ? GONE : VISIBLE);
            } else {
                unFacusLine.setVisibility(VISIBLE);
            }
        }
    }

    public interface focusChangeListener {
        void focusChange(boolean isFocus);
    }
}
