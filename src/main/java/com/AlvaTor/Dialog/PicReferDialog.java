package com.AlvaTor.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a picture above a text; an optional title line (titleLayout) stays hidden until a
 * subclass shows it. Text and picture may be set before or after show().
 */
public class PicReferDialog extends AbsBaseDialog {

	protected LinearLayout titleLayout;
	protected TextView tv_title;
	private ImageView iv_pic;
	private TextView contentTxt;
	private CharSequence content;
	private int imageId;

	public PicReferDialog(Context context) {
		super(context, 2);
	}

	public PicReferDialog(Context context, int currentBtnStyle) {
		super(context, currentBtnStyle);
	}

	@Override
	protected void setContentLayoutView(LinearLayout contentLayout) {
		Context context = getContext();
		titleLayout = new LinearLayout(context);
		titleLayout.setVisibility(View.GONE);
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.BLACK);
		titleLayout.addView(tv_title);
		contentLayout.addView(titleLayout);

		iv_pic = new ImageView(context);
		contentLayout.addView(iv_pic, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		contentTxt = new TextView(context);
		contentTxt.setTextColor(Color.DKGRAY);
		contentTxt.setGravity(Gravity.CENTER);
		contentLayout.addView(contentTxt);
		apply();
	}

	private void apply() {
		if (contentTxt != null) {
			contentTxt.setText(content);
		}
		if (iv_pic != null && imageId != 0) {
			iv_pic.setImageResource(imageId);
		}
	}

	public void setContent(CharSequence content) {
		this.content = content;
		apply();
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
		apply();
	}

	public TextView getContextTxt() {
		return contentTxt;
	}

	public ImageView getIv_pic() {
		return iv_pic;
	}
}
