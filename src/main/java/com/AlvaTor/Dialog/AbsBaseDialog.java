package com.AlvaTor.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog frame of the library: a title, the content a subclass puts into the content layout, and
 * buttons by style: 1 one (up) button, 2 a left and a right button, 3 all three. A button tells
 * its listener and then closes the dialog.
 */
public abstract class AbsBaseDialog extends Dialog {

	public interface DialogUpBtnOnClickListener {
		void onButtonClick(View upBtn);
	}

	public interface DialogLeftBtnOnClickListener {
		void onButtonClick(View leftBtn);
	}

	public interface DialogRightBtnOnClickListener {
		void onButtonClick(View rightBtn);
	}

	protected int currentBtnStyle;
	private TextView titleView;
	private Button upBtn;
	private Button leftBtn;
	private Button rightBtn;
	private CharSequence title;
	private int titleIcon;
	private String upName = "确定";
	private String leftName = "取消";
	private String rightName = "确定";
	private int upVisibility = View.VISIBLE;
	private DialogUpBtnOnClickListener upListener;
	private DialogLeftBtnOnClickListener leftListener;
	private DialogRightBtnOnClickListener rightListener;

	public AbsBaseDialog(Context context, int currentBtnStyle) {
		super(context);
		this.currentBtnStyle = currentBtnStyle;
	}

	/** Adds the dialog's content to contentLayout; runs once, in onCreate. */
	protected abstract void setContentLayoutView(LinearLayout contentLayout);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(contentLayout);
		setContentLayoutView(contentLayout);

		if (currentBtnStyle != 2) {
			upBtn = new Button(context);
			upBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (upListener != null) {
						upListener.onButtonClick(v);
					}
					dismiss();
				}
			});
			root.addView(upBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (currentBtnStyle != 1) {
			LinearLayout row = new LinearLayout(context);
			leftBtn = new Button(context);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leftListener != null) {
						leftListener.onButtonClick(v);
					}
					dismiss();
				}
			});
			rightBtn = new Button(context);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightListener != null) {
						rightListener.onButtonClick(v);
					}
					dismiss();
				}
			});
			row.addView(leftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(rightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			root.addView(row);
		}
		setContentView(root);
		applyTexts();
	}

	private void applyTexts() {
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
		}
		if (upBtn != null) {
			upBtn.setText(upName);
			upBtn.setVisibility(upVisibility);
		}
		if (leftBtn != null) {
			leftBtn.setText(leftName);
		}
		if (rightBtn != null) {
			rightBtn.setText(rightName);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		applyTexts();
	}

	/** Title with an icon drawn left of it. */
	public void setTitle(int iconRes, String title) {
		this.titleIcon = iconRes;
		setTitle(title);
	}

	/** Button labels; a null name keeps the label the button has. */
	public void setBtnName(String upName, String leftName, String rightName) {
		if (upName != null) {
			this.upName = upName;
		}
		if (leftName != null) {
			this.leftName = leftName;
		}
		if (rightName != null) {
			this.rightName = rightName;
		}
		applyTexts();
	}

	public void setUpBtnVisible(int visibility) {
		this.upVisibility = visibility;
		applyTexts();
	}

	public void setDialogUpBtnOnClickListener(DialogUpBtnOnClickListener listener) {
		this.upListener = listener;
	}

	public void setDialogLeftBtnOnClickListener(DialogLeftBtnOnClickListener listener) {
		this.leftListener = listener;
	}

	public void setDialogRightBtnOnClickListener(DialogRightBtnOnClickListener listener) {
		this.rightListener = listener;
	}
}
