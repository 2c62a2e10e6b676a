/*
 * Builds a vertical pop-up menu inside a caller-supplied FrameLayout and animates it open and
 * closed. Items become DynamicMenuItemView children and are also kept in a list in the same order,
 * and that order sets how far each item slides. Opening sizes the layout and fans the items
 * upward; closing slides them back and hides the container once they have faded. The container
 * starts hidden and is shown only from an animator's start callback.
 */
package com.welveza.xslimagelib.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welveza.xslimagelib.domain.DynamicMenuItem;
import com.welveza.xslimagelib.view.DynamicMenuItemView;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicMenuHelper {

    private Context context;
    private FrameLayout frameLayout;

    /**
     * Mirrors the children of frameLayout in insertion order; addItem and clearItems change both
     * together so the list indexes match the views.
     */
    private List<DynamicMenuItemView> list = new ArrayList<>();

    public DynamicMenuHelper(Context context, FrameLayout frameLayout) {
        this.context = context;
        this.frameLayout = frameLayout;
        frameLayout.setVisibility(View.GONE);
    }

    public void addItem(DynamicMenuItem item) {
        DynamicMenuItemView itemView = new DynamicMenuItemView(context);
        itemView.setItem(item);
        list.add(itemView);
        frameLayout.addView(itemView);
    }

    public void clearItems(){
        list.clear();
        frameLayout.removeAllViews();
    }

    public void hideMenuView(){
        frameLayout.setVisibility(View.GONE);
    }

    public void startOpenMenuAnimator() {
        // Stays hidden until the animator actually starts; the start listener below makes it
        // visible.
        frameLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams marginLayoutParams = frameLayout.getLayoutParams();
        // The larger screen side is used so the spacing is the same in portrait and landscape.
        int base = Math.max(ScreenUtil.getScreenHeight(context), ScreenUtil.getScreenWidth(context));
        // Two extra 25dp slots plus a tenth of base per item. For example, three items with 75px
        // per 25dp and a base of 1920 give 75 * 5 + 1920 * 3 / 10 = 951 pixels.
        marginLayoutParams.height = ScreenUtil.dip2px(context, 25) * (list.size() + 2) + base * list.size() / 10;

        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 1; i < list.size() + 1; i++) {
            // Item i rises by i tenths of base, computed in int before the float conversion, while
            // it fades in from transparent; with a base of 1920 the first item moves up 192 pixels
            // and the third 576.
            animatorSet.playTogether(ObjectAnimator.ofFloat(list.get(i - 1), "translationY", - i * base / 10 * 1.0f),
                    ObjectAnimator.ofFloat(list.get(i - 1), "alpha", 0, 1.0f));
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    public void endClosedMenuAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 1; i < list.size() + 1; i++) {
            // Moves every item back to its resting position and fades it out.
            animatorSet.playTogether(ObjectAnimator.ofFloat(list.get(i - 1), "translationY", 0),
                    ObjectAnimator.ofFloat(list.get(i - 1), "alpha", 1.0f, 0));
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the container only after the items have faded, so the closing motion stays
                // visible.
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }
}
