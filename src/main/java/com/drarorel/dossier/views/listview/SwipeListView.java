package com.drarorel.dossier.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows open by a swipe to the left: the row slides over by a third of its width
 * and shows the controls behind it (e.g. a delete button); a swipe to the right closes it. A tap
 * on an open row is reported as a click on its back view, a tap on a closed one as a click on
 * its front view.
 */
public class SwipeListView extends ListView {

    private SwipeListViewListener swipeListViewListener;
    private final Set<Integer> openedPositions = new HashSet<Integer>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.swipeListViewListener = listener;
    }

    private View rowAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    public void openAnimate(int position) {
        View row = rowAt(position);
        if (row == null) {
            return;
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen();
        }
        row.animate().translationX(-row.getWidth() / 3f);
        openedPositions.add(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened();
        }
    }

    public void closeAnimate(int position) {
        if (!openedPositions.remove(position)) {
            return;
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartClose();
        }
        View row = rowAt(position);
        if (row != null) {
            row.animate().translationX(0);
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onClosed();
        }
    }

    public void closeOpenedItems() {
        for (Integer position : new HashSet<Integer>(openedPositions)) {
            closeAnimate(position);
        }
        // Rows scrolled away or recycled keep no offset.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !swiping) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onMove();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    if (downPosition != INVALID_POSITION) {
                        if (ev.getX() < downX) {
                            openAnimate(downPosition);
                        } else {
                            closeAnimate(downPosition);
                        }
                    }
                    return true;
                }
                if (downPosition != INVALID_POSITION && swipeListViewListener != null
                        && Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    if (openedPositions.contains(downPosition)) {
                        swipeListViewListener.onClickBackView(downPosition);
                    } else {
                        swipeListViewListener.onClickFrontView();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
