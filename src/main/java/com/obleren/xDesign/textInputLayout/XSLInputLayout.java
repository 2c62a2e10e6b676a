/*
 * Composite form field that inflates a layout holding an XSLTextInputLayout, a tips line and an
 * arrow icon, and drives them together. In input mode the text field is editable and the arrow is
 * hidden. In select mode the arrow shows, the field is disabled and this container intercepts
 * every touch, so taps reach the container's own click handling instead of the field. The tip
 * helpers set text and colour and reveal the line, while hideTips removes it from layout.
 */
package com.obleren.xDesign.textInputLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleren.xDesign.R;

//封装textinputlayout
public class XSLInputLayout extends RelativeLayout {
    public static int MODE_INPUT=0;       //普通输入
    public static int MODE_SELECT=1;      //下拉选择或下拉选中

    private XSLTextInputLayout inputLayout;
    private TextView tips;
    private ImageView arrow;
    private int inputMode = MODE_INPUT;
    /**
     * Mirrors the current mode and decides whether touches reach child views; only settMode
     * changes it.
     */
    private boolean canInputEdit = true;

    public XSLInputLayout(Context context) {
        super(context);
        init();
    }

    public XSLInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSLInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Inflates with this view as parent, so the ids below must exist in that layout or the
        // fields stay null and later calls throw.
        LayoutInflater.from(getContext()).inflate(R.layout.xsl_input_layout, this);
        inputLayout = findViewById(R.id.xsl_text_input_layout);
        tips = findViewById(R.id.tips);
        arrow = findViewById(R.id.arrow);
    }

    public void setHint(CharSequence hint) {
        inputLayout.setHint(hint);
    }

    public void setHint(CharSequence hint , int textHitColor) {
        inputLayout.setHint(hint);
        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(textHitColor));
    }

    public void setTips(int textColor ,CharSequence text) {
        tips.setText(text);
        tips.setTextColor(textColor);
        tips.setVisibility(VISIBLE);
    }
    public void setTips(CharSequence text) {
        tips.setText(text);
        // Plain tips use the xsl_black_alpha_15 colour resource, while setErrorTips uses
        // xsl_sub_red; both make the line visible again after hideTips.
        tips.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_15));
        tips.setVisibility(VISIBLE);
    }
    public void setErrorTips(CharSequence text) {
        tips.setText(text);
        tips.setTextColor(getContext().getResources().getColor(R.color.xsl_sub_red));
        tips.setVisibility(VISIBLE);
    }
    public void hideTips() {
        tips.setVisibility(GONE);
    }

    public XSLTextInputLayout getInputLayout() {
        return inputLayout;
    }
    public TextView getTipsView() {
        return tips;
    }
    public ImageView getArrowView() {
        return arrow;
    }

    /**
     * Any value other than MODE_SELECT is treated as input mode, so settMode(5) hides the arrow
     * and enables editing.
     */
    public void settMode(int inputMode) {
        this.inputMode = inputMode;
        if (MODE_SELECT==inputMode){
            arrow.setVisibility(VISIBLE);
            inputLayout.getEditText().setEnabled(false);
            this.canInputEdit=false;
        }else {
            arrow.setVisibility(GONE);
            inputLayout.getEditText().setEnabled(true);
            this.canInputEdit=true;
        }
    }
    /**
     * Disabling only disables the text field and leaves canInputEdit alone, so in input mode
     * touches still reach the children. Enabling reapplies the stored mode, so a select-mode field
     * stays disabled.
     */
    public void setEditable(boolean enable){
        if (enable){
            settMode(inputMode);
        }else {
            inputLayout.getEditText().setEnabled(false);
        }
    }

    public void setText(CharSequence text) {
        this.inputLayout.getInputEditText().setText(text);

    }
    public String getText() {
        return this.inputLayout.getEditText().getText().toString();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to this view's own touch handling rather than to
        // the field.
        return !canInputEdit;
    }
}
