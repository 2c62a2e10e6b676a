package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The old main screen's sliding menu: the menu (left view) lies under the content (center view).
 * {@link #showLeftView()} slides the content right to show the menu, or back when it is shown;
 * {@link #showRightView()} slides the content back over the menu. A tap on the slid content closes
 * the menu.
 */
public class SlidingMenu extends FrameLayout {
    /** The part of the width that the content slides by. */
    private static final float MENU_SHARE = 0.8f;
    private View leftView;
    private View centerView;
    private boolean leftShown;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftView(View view) {
        if (leftView != null) {
            removeView(leftView);
        }
        leftView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setVisibility(leftShown ? VISIBLE : INVISIBLE);
    }

    public void setCenterView(View view) {
        if (centerView != null) {
            removeView(centerView);
        }
        centerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the menu, or hides it when it is shown. */
    public void showLeftView() {
        slide(!leftShown);
    }

    /** Shows the content over the whole screen. */
    public void showRightView() {
        slide(false);
    }

    public boolean isLeftViewShown() {
        return leftShown;
    }

    private void slide(boolean showLeft) {
        leftShown = showLeft;
        if (leftView != null) {
            leftView.setVisibility(showLeft ? VISIBLE : INVISIBLE);
        }
        if (centerView != null) {
            float offset = showLeft ? getWidth() * MENU_SHARE : 0;
            if (isLaidOut()) {
                centerView.animate().translationX(offset).setDuration(200).start();
            } else {
                centerView.setTranslationX(offset);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return leftShown && centerView != null && event.getX() >= centerView.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (leftShown && event.getAction() == MotionEvent.ACTION_UP) {
            showRightView();
            return true;
        }
        return leftShown || super.onTouchEvent(event);
    }
}
