/*
 * Compact spinner-like widget: a horizontal LinearLayout on a selector background, holding a
 * single-line text label that starts as "站内搜索" followed by a 20x20 arrow icon. Both constructors
 * call initView, which builds the two children in that order. setText changes the label
 * afterwards.
 */
package com.AlvaTor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvaTor.RUtil;

public class SelfDropListSpinner extends LinearLayout implements View.OnClickListener{
	
	private LinearLayout.LayoutParams textLayoutParams;
	private LinearLayout.LayoutParams imageLayoutParams;
	private TextView textView;
	private ImageView imageView;
	private Context mcontext;
	
	public static final int DROP_STYLE_SIMPLE = 111;
	public static final int DROP_STYLE_DROP_DOWN = 112;
	public static final int DROP_STYLE_DROP_DOWN_LIST = 113;
	
	public SelfDropListSpinner(Context context, AttributeSet attrs){
		super(context, attrs);
		mcontext = context;
		initView();
	}
	public SelfDropListSpinner(Context context){
		super(context);
		mcontext = context;
		initView();
	}
	
	/**
	 * The text is added before the image, so in the horizontal layout the arrow sits to the right
	 * of the label.
	 */
	private void initView(){
		setBackgroundResource(RUtil.getDrawableId(mcontext, "common_dialog_selector"));
		setOrientation(LinearLayout.HORIZONTAL);    
		// Padding values are in pixels.
		setPadding(5,3,5,3);
		addEditText();
		addImageView();
	}
	
	private void addEditText(){
		//textView的样式
		textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(0, 0, 5, 0);
		
		textView = new TextView(mcontext);
        textView.setBackgroundDrawable(null);
        textView.setTextSize(15);
        textView.setText("站内搜索");
        textView.setTextColor(getResources().getColorStateList(android.R.color.black));
        // Minimum width in pixels keeps a short label from collapsing the widget.
        textView.setMinWidth(50);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 0, 5, 0);
        textView.setSingleLine();

        addView(textView, textLayoutParams);
        
	}
	
	/**
	 * The constructors always create textView, so the null check matters only if this ran before
	 * initView.
	 */
	public void setText(String text){
		if(textView!=null){
			textView.setText(text);
		}
	}
	
	private void addImageView(){
		//imageView的样式
        imageView = new ImageView(mcontext);
        // The 20 by 20 size is in pixels, so the arrow's on-screen size varies with screen
        // density.
        imageLayoutParams = new LinearLayout.LayoutParams(
                20,
                20);
        imageLayoutParams.setMargins(0, 0, 5, 0);
        
        imageView.setImageResource(RUtil.getDrawableId(mcontext, "common_arrow_black"));
        addView(imageView, imageLayoutParams);
	}
    
    @Override
	public void onClick(View arg0) {
		imageView.setOnClickListener(this);
	}
    
}
