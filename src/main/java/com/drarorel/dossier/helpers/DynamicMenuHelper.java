/*
 * Builds a stack of menu item views inside a given FrameLayout and animates them open and closed.
 * Each item is wrapped in a DynamicMenuItemView, which is kept in the list and added to the layout
 * in the same order. The open animation slides each item upward by a multiple of a tenth of the
 * longer screen side and fades it in. The close animation slides every item back to zero, fades it
 * out, then hides the layout. The layout starts hidden and is shown only when an animation starts.
 */
package com.drarorel.dossier.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DynamicMenuItemView;

import java.util.ArrayList;
import java.util.List;

public class DynamicMenuHelper
{
    private FrameLayout frameLayout;

    private Context context;

    /**
     * Views in the order they were added. The index sets how far each one travels on open, so the
     * list must stay in step with the layout's children, which is why clearItems empties both.
     */
    private List<DynamicMenuItemView> list = new ArrayList<>();

    public DynamicMenuHelper(Context context, FrameLayout frameLayout)
    {
        this.context = context;
        this.frameLayout = frameLayout;
        frameLayout.setVisibility(View.GONE);
    }

    public void addItem( DynamicMenuItem item)
    {
        DynamicMenuItemView itemView = new DynamicMenuItemView(context);
        itemView.setItem(item);
        list.add(itemView);
        frameLayout.addView(itemView);
    }

    public void clearItems()
    {
        list.clear();
        frameLayout.removeAllViews();
    }


    public void hideMenuView()
    {
        frameLayout.setVisibility(View.GONE);
    }

    public void startOpenMenuAnimator()
    {
        // Hidden first so that the menu only becomes visible through the listener, when the
        // animation actually starts.
        frameLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        int maxSide = Math.max(Util.getHeight(context),Util.getWidth(context));
        // Height grows with the item count: each item takes a tenth of the longer screen side,
        // plus one 25dp gap per item and two extra gaps. With 3 items and a longer side of 1920
        // px, this is 576 px plus five times the pixel value of 25dp. The product is taken before
        // dividing by 10, in int arithmetic.
        layoutParams.height = list.size() * maxSide / 10 + Util.dip2px(context, 25.0f) * (list.size() + 2);

        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 1; i < list.size() + 1; i++)
        {
            ObjectAnimator translationYAnimator = ObjectAnimator
                    .ofFloat(list.get(i - 1), "translationY", -i * maxSide / 10 * 1.0f);
            ObjectAnimator alphaAnimator = ObjectAnimator
                    .ofFloat(list.get(i - 1), "alpha", 0f, 1f);

            // Every pair is added to the same set, so all items move and fade together over the
            // set's 200 ms duration.
            animatorSet.playTogether(translationYAnimator
                    ,alphaAnimator);
        }
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }


    public void endClosedMenuAnimation()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 1; i < list.size() + 1; i++)
        {
            ObjectAnimator translationYAnimator = ObjectAnimator
                    .ofFloat(list.get(i - 1), "translationY", 0.0f);
            ObjectAnimator alphaAnimator = ObjectAnimator
                    .ofFloat(list.get(i - 1), "alpha", 1f, 0f);

            animatorSet.playTogether(translationYAnimator
                    ,alphaAnimator);
        }
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
                // Hiding waits for the end of the set so that the fade-out is seen before the
                // layout is removed from view.
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

}
