/*
 * Builds a horizontal row holding an icon followed by a short text label, both centered. All three
 * constructors route through initView, so the child views exist before setText, setImageResource
 * or getText can be called. Callers fill the row afterwards, with setImageResource for the icon
 * and setText for the label.
 */
package com.AlvaTor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigateLeftButton extends LinearLayout {
	private TextView textView;
	private ImageView naviImageVIew;
	private String initText;

	public NavigateLeftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, context);
	}

	public NavigateLeftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, context);
	}

	public NavigateLeftButton(Context context) {
		super(context);
		initView(null, context);
	}

	/**
	 * Creates both children afresh; the attrs argument is not read here, so XML attributes do not
	 * set the text or image.
	 */
	private void initView(AttributeSet attrs, Context context) {

		textView = new TextView(context);
		LayoutParams textLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		
		textView.setTextColor(Color.BLACK);
		// valueOf("END") yields TruncateAt.END. Together with single-line mode and a three-em cap,
		// long labels end in an ellipsis.
		textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		textView.setMaxEms(3);
		textView.setSingleLine(true);
		

		
		naviImageVIew = new ImageView(context);
		LayoutParams imageLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		naviImageVIew.setAdjustViewBounds(true);
		naviImageVIew.setScaleType(ImageView.ScaleType.FIT_START);

		// initText is never assigned in this class, so the label starts out empty.
		textView.setText(initText);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Adding the image first is what places the icon to the left of the label.
		addView(naviImageVIew, imageLayoutParam);
		addView(textView, textLayoutParam);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setImageResource(int resourceId) {
		naviImageVIew.setImageResource(resourceId);
	}
	
	public CharSequence getText(){
		
		return textView.getText();
		
	}

}
