/*
 * Lays out the dialog's common frame in a RelativeLayout. A title bar sits at the top, a body
 * below it, a footer pinned to the bottom and a branding line just above the footer. Sizes,
 * drawables and text styles come from the shared ThemeManager instance.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.asr.util.Logger2;

public class DialogView extends RelativeLayout {
	protected TextView titleView;
	protected RelativeLayout bodyLayout;
	protected LinearLayout footerLayout;

	protected DialogListener listener;
	protected Context context;
	protected ThemeManager style = ThemeManager.getInstance();
	/**
	 * Counter for view ids. Relative rules refer to siblings by id, and title and footer receive 1
	 * and 2 in construction order.
	 */
	protected int nextId = 0;

	public DialogView(Context context) {
		super(context);

		this.context = context;

		this.setBackgroundDrawable(style.bkDrawable);
		this.setPadding(style.padding, style.padding, style.padding,
				style.padding);

		// Order matters here: the body is placed below titleView's id and the branding line above
		// footerLayout's id, so each must exist before the view that refers to it.
		addTitle();
		addBody();
		addFooter();
		addPoweredBy();
	}

	private void addBody() {
		bodyLayout = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, style.bodyHeight);
		layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
		addView(bodyLayout, layoutParams);
	}

	public void setTitleBackground(Drawable drawable) {
		titleView.setBackgroundDrawable(drawable);
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	protected void logPadding() {
		Logger2.debug("PaddingTop=" + this.getPaddingTop() + ",left="
				+ this.getPaddingLeft() + ",right=" + this.getPaddingRight());
	}

	public void addTitle() {
		titleView = new TextView(context);
		titleView.setId(++nextId);
		style.titleStyle.apply(titleView);
		titleView.setBackgroundDrawable(style.stopDrawable);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, style.titleHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		addView(titleView, layoutParams);
	}

	public void addFooter() {
		footerLayout = new LinearLayout(context);
		footerLayout.setId(++nextId);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, style.footerHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		addView(footerLayout, layoutParams);
	}

	public void addPoweredBy() {
		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.RIGHT);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
		// The bottom margin is 5 times style.density, which gives 10 px when the density is 2.0.
		layoutParams.setMargins(0, 0, 0, (int) (5 * style.density));

		TextView poweredBy = new TextView(context);
		poweredBy.setText("Powered by ");
		style.logoBkStyle.apply(poweredBy);
		ll.addView(poweredBy);

		TextView logo = new TextView(context);
		logo.setText("示例科技");
		style.logoStyle.apply(logo);
		ll.addView(logo);

		// A blank styled TextView adds space after the logo text.
		TextView empty = new TextView(context);
		empty.setText("    ");
		style.logoBkStyle.apply(empty);
		ll.addView(empty);

		addView(ll, layoutParams);
	}

}
