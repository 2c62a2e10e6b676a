package com.AlvaTor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the library's screens: a title bar (back button on the left, title, button on the
 * right, both buttons hidden until a screen shows them) above mainlayout, which each screen fills.
 * Screens that override onCreate, onResume and onPause without calling super call the onStatic*
 * hooks instead; these run the framework's callbacks and report the page to statistics.
 */
public class BaseActivity extends FragmentActivity {

	protected ImageButton leftButton;
	protected ImageButton rightButton;
	protected TextView top_textview;
	protected TextView right_textview;
	protected RelativeLayout navigationBarLayout;
	protected LinearLayout mainlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseView();
	}

	protected void onStaticCreate(Bundle savedInstanceState, Context context) {
		super.onCreate(savedInstanceState);
		initBaseView();
	}

	protected void onStaticResume(Context context, int userId, String pageName) {
		super.onResume();
		if (pageName != null) {
			MobclickAgent.onPageStart(pageName);
		}
		MobclickAgent.onResume(context);
	}

	protected void onStaticPause(Context context, int userId, String pageName) {
		super.onPause();
		if (pageName != null) {
			MobclickAgent.onPageEnd(pageName);
		}
		MobclickAgent.onPause(context);
	}

	private void initBaseView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = getResources().getDisplayMetrics().density;
		int barHeight = (int) (48 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleBar = new RelativeLayout(this);
		titleBar.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));

		leftButton = new ImageButton(this);
		leftButton.setBackgroundColor(Color.TRANSPARENT);
		leftButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleBar.addView(leftButton, leftParams);

		top_textview = new TextView(this);
		top_textview.setTextColor(Color.WHITE);
		top_textview.setTextSize(18);
		top_textview.setGravity(Gravity.CENTER);
		top_textview.setSingleLine();
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, barHeight);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(top_textview, titleParams);

		right_textview = new TextView(this);
		right_textview.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(right_textview, rightTextParams);

		rightButton = new ImageButton(this);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(rightButton, rightParams);

		navigationBarLayout = titleBar;
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

		mainlayout = new LinearLayout(this);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		mainlayout.setBackgroundColor(Color.WHITE);
		root.addView(mainlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}

	/** Shows the fragment add in container containerId, hiding remove. */
	protected void setFragmentView(FragmentManager fm, int containerId, Fragment remove, Fragment add) {
		FragmentTransaction ft = fm.beginTransaction();
		if (remove != null && remove.isAdded()) {
			ft.hide(remove);
		}
		if (add.isAdded()) {
			ft.show(add);
		} else {
			ft.add(containerId, add);
		}
		ft.commitAllowingStateLoss();
	}

	/** After a login or a change of the signed-in user: statistics count this user from now on. */
	protected boolean AfterUserInfoChanged(int userId, String userName) {
		MobclickAgent.onProfileSignIn(String.valueOf(userId));
		return true;
	}
}
