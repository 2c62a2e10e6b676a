/*
 * A screen with two pager tabs, requests (申请) and details (详情), plus a title-bar button that opens
 * registration settings after a login check. It keeps a selected registration id, read from the
 * launch intent, that other code can read and set; the id is cleared on pause. Static launchers
 * start it plainly, with an id, with a close label and a slide-in transition, or with a request id
 * that onNewIntent reads. That request id makes the first fragment animate a pass for the request
 * and the second fragment refresh its list. passAnimation flies a "pass" label toward the details
 * tab and then hands the end event to the caller. Tab text colours are kept in step by hand as
 * pages change.
 */
package com.drarorel.dossier.followup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.customview.SlidingTabLayout;
import com.drarorel.dossier.followup.customview.SlidingTabStrip;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 我的挂号请求 Activity
 */
public class MyRegistrationRequestActivity extends BaseActivity
{
	private View back;
	private TextView setRegistration;
	private SlidingTabLayout slidingTabLayout;
	public ViewPager viewPager;
	ListFragmentAdapter viewPagerAdapter;
	private TextView pass;
	private Context mContext;
	/**
	 * Intent extra key for the registration id; initData reads it, and goToRegistrationId and
	 * goToRegistrationWithAniamtion write it.
	 */
	public static final String REGISTRATION_ID = "registrationId";
	/**
	 * 为true时左上角显示关闭按钮
	 */
	public static final String SHOW_CLOSE = "showClose";
	/**
	 * Starts as "", but initData replaces it with getStringExtra, which gives null when the
	 * activity was launched without this extra.
	 */
	String registrationId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myregistrationrequest_layout);
		// Kept for the settings click handler and for the screen-height lookup in passAnimation.
		mContext = this;
		initTitleBar();
		initView();
		initData();
		initListener();
	}

	private void initTitleBar()
	{
		back = findViewById(R.id.back_title_back);
		setRegistration = (TextView) findViewById(R.id.back_title_right_text);
		setRegistration.setText(R.string.registration_set);
		((TextView) findViewById(R.id.back_title_title)).setText(getText(R.string.my_registration));
	}

	private void initView()
	{
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.my_registration_request_slidingtablayout);
		viewPager = (ViewPager) findViewById(R.id.my_registration_request_viewpager);
		pass = (TextView) findViewById(R.id.my_registration_request_pass);
	}

	/**
	 * 设置当前选中的挂号ID
	 */
	public void setSelectedRegistrationId(String registrationId)
	{
		this.registrationId = registrationId;
	}

	/**
	 * 获取当前选中的挂号ID
	 */
	public String getSelectedRegistrationId()
	{
		return registrationId;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Because of this reset, a selection lasts only while the screen is in the foreground;
		// after a resume the getter returns "" until the id is set again.
		setSelectedRegistrationId("");
	}

	private void initData()
	{
		registrationId = getIntent().getStringExtra(REGISTRATION_ID);
		viewPagerAdapter = new ListFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		// Each tab is built from registration_tab_container, with its label in
		// registration_tab_text; the colour code below finds the label by that id.
		slidingTabLayout.setCustomTabView(R.layout.registration_tab_container, R.id.registration_tab_text);
		slidingTabLayout.setViewPager(viewPager);
		// With only two pages, a limit of one keeps both fragments' views alive whichever page is
		// shown.
		viewPager.setOffscreenPageLimit(1);
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
		{
			@Override
			public int getIndicatorColor(int position)
			{
				return getResources().getColor(R.color.tab_checked);
			}

			@Override
			public int getDividerColor(int position)
			{
				return Color.TRANSPARENT;
			}
		});

		// The first child of the tab layout is treated as the strip whose children are the tabs in
		// order. Tab 0 is coloured as selected here, since the pager opens on page 0.
		SlidingTabStrip slidingTabStrip = (SlidingTabStrip) slidingTabLayout.getChildAt(0);
		TextView requesterTextView = (TextView) slidingTabStrip.getChildAt(0).findViewById(R.id.registration_tab_text);
		requesterTextView.setTextColor(getResources().getColor(R.color.tab_checked));

		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// The bound of 2 matches getCount. Example: selecting position 1 gives tab 0 the
				// content colour and tab 1 the tab_checked colour.
				for (int i = 0; i < 2; i++)
					if (i == position)
					{
						TextView textView = (TextView) ((SlidingTabStrip) slidingTabLayout.getChildAt(0))
								.getChildAt(i).findViewById(R.id.registration_tab_text);
						textView.setTextColor(getResources().getColor(R.color.tab_checked));
					}
					else
					{
						TextView textView = (TextView) ((SlidingTabStrip) slidingTabLayout.getChildAt(0))
								.getChildAt(i).findViewById(R.id.registration_tab_text);
						textView.setTextColor(getResources().getColor(R.color.content));
					}

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The key "reguestId" must match the one written by goNewIntent.
		String requestId = intent.getStringExtra("reguestId");
		// The calls go through getItem, which returns the instances stored in the adapter's list.
		// The casts rely on index 0 being the request fragment and index 1 the details fragment.
		if (!StringUtils.isBlank(requestId))
		{
			((RegistrationRequestFragment) viewPagerAdapter.getItem(0)).animationPass(requestId);
			((ReqistrationDetailsFragment) viewPagerAdapter.getItem(1)).refreshList();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Read on every resume. When the flag is set, the back arrow is hidden but keeps its
		// space, because it is made INVISIBLE, and the left text becomes a close label.
		boolean showClose = getIntent().getBooleanExtra(SHOW_CLOSE, false);
		if (showClose)
		{
			findViewById(R.id.back_title_left_img).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.back_title_left_text)).setText(getString(R.string.common_close));
		}
	}

	private void initListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		setRegistration.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!UserSystemUtil.hasUserLogin())
				{
					UserSystemUtil.showLoginDialog(MyRegistrationRequestActivity.this);
				}
				else
				{
					// Without a logged-in user, a login dialog is shown instead of the
					// registration settings.
					RegistrationManagerActivity.go(mContext);
				}
			}
		});
	}

	public static void go(Context context)
	{
		Intent intent = new Intent(context, MyRegistrationRequestActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Starts the screen with a registration id that initData stores as the selected id.
	 */
	public static void goToRegistrationId(Context context, String registrationId)
	{
		Intent intent = new Intent(context, MyRegistrationRequestActivity.class);
		intent.putExtra(REGISTRATION_ID, registrationId);
		context.startActivity(intent);
	}

	public static void goToRegistrationWithAniamtion(Activity context, String registrationId)
	{
		Intent intent = new Intent(context, MyRegistrationRequestActivity.class);
		intent.putExtra(REGISTRATION_ID, registrationId);
		// NEW_TASK allows a non-Activity caller; CLEAR_TOP removes any activities above an
		// existing instance of this screen in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MyRegistrationRequestActivity.SHOW_CLOSE, true);
		context.startActivity(intent);
		// Called right after startActivity so that down_show and alpha_out replace the default
		// transition for this launch.
		context.overridePendingTransition(R.anim.down_show, R.anim.alpha_out);
	}

	/**
	 * Starts the screen with a request id under the key "reguestId", the key that onNewIntent
	 * reads.
	 */
	public static void goNewIntent(Context context, String requestId)
	{
		Intent intent = new Intent(context, MyRegistrationRequestActivity.class);
		intent.putExtra("reguestId", requestId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	class ListFragmentAdapter extends FragmentPagerAdapter
	{
		/**
		 * Both fragments are created once, in the constructor, and getItem returns these same
		 * instances; that is what lets onNewIntent cast them and call them directly.
		 */
		ArrayList<Fragment> fragmentsContainer = new ArrayList<Fragment>();

		public ListFragmentAdapter(FragmentManager fm)
		{
			super(fm);
			fragmentsContainer.add(RegistrationRequestFragment.newInstance());
			fragmentsContainer.add(ReqistrationDetailsFragment.newInstance());
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// "申请" is the default for position 0 and any other position except 1, which gets "详情".
			String title = "申请";
			switch (position)
			{
			case 1:
				title = "详情";
				break;
			}
			return title;
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public Fragment getItem(int position)
		{
			// get throws IndexOutOfBoundsException for any position outside 0..1.
			Fragment fragment = fragmentsContainer.get(position);
			if (fragment == null)
			{
				switch (position)
				{
				case 1:
					fragment = ReqistrationDetailsFragment.newInstance();
					break;
				case 0:
				default:
					fragment = RegistrationRequestFragment.newInstance();
					break;
				}
			}
			return fragment;
		}
	}

	/**
	 * Fills the rectangle with the label's visible area in window coordinates; if the label is not
	 * visible, the rectangle can stay empty.
	 */
	public Rect getPassRect()
	{
		Rect rect = new Rect();
		pass.getGlobalVisibleRect(rect);
		return rect;
	}

	public void passAnimation(float globalStartX, float globalStartY, final AnimatorListenerAdapter animatorListenerAdapter)
	{
		// The label is made visible first so getPassRect can measure a real on-screen rectangle.
		pass.setVisibility(View.VISIBLE);
		Rect rect0 = getPassRect();
		TextView targetTextView = (TextView) ((SlidingTabStrip) slidingTabLayout.getChildAt(0)).getChildAt(1).findViewById(R.id.registration_tab_text);
		Rect rect = new Rect();
		targetTextView.getGlobalVisibleRect(rect);

		// x ends at the tab's centre minus the label's centre. Example: a tab centreX of 540 and a
		// label centreX of 300 give an end x of 240. y is derived the same way, while scale
		// shrinks from 1 to 0.5.
		PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("x", globalStartX, rect.centerX() - rect0.centerX());
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y", globalStartY, rect.centerY() - rect0.centerY());
		PropertyValuesHolder pvhSx = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f);
		PropertyValuesHolder pvhSy = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f);

		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(pass, pvhx, pvhy, pvhSx, pvhSy);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// Duration is sqrt(startY / height) * 1400 + 100 ms. Example: with a height of 1920, a
		// start y of 480 gives sqrt(0.25) = 0.5, so 700 + 100 = 800 ms. A start y of 0 gives 100
		// ms, and a start y at the full height gives 1500 ms.
		objectAnimator.setDuration((long) (Math.sqrt(globalStartY / Util.getHeight(mContext)) * 1400 + 100));
		objectAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// Hides the label and restores translation and scale to their identity values, so
				// the next run starts from the label's layout position at full size. Only then is
				// the caller's listener told.
				pass.setVisibility(View.INVISIBLE);
				pass.setTranslationX(0);
				pass.setTranslationY(0);
				pass.setScaleX(1);
				pass.setScaleY(1);
				animatorListenerAdapter.onAnimationEnd(animation);
			}
		});
		// The label is already visible, so it waits at its start point for 500 ms before moving.
		objectAnimator.setStartDelay(500);
		objectAnimator.start();
	}
}
