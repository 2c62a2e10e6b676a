package com.drarorel.dossier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * The guide pages shown once after a fresh install: swipe through them, then the button on the
 * last page goes on to sign-in, or to the main tabs for a signed-in user.
 */
public class ViewPagerActivity extends BaseActivity {

    /** Extra key: "0" when started from the loading screen. */
    public static final String isFromLoading = "isFromLoading";

    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.guide_view_pager);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(ViewPagerActivity.this);
                ImageView image = new ImageView(ViewPagerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(PAGES[position]);
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (position == PAGES.length - 1) {
                    Button enter = new Button(ViewPagerActivity.this);
                    enter.setText(R.string.guide_enter);
                    enter.setOnClickListener(v -> enter());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
                    params.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
                    page.addView(enter, params);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void enter() {
        if (UserSystemUtil.hasUserLogin()) {
            startActivity(new Intent(this, MainTabActivity.class));
        } else {
            AccessControlActivity.start(this, true);
        }
        finish();
    }
}
