/*
 * A ListView that, when dragged past its top or bottom edge, moves its own frame by a third of the
 * finger travel and then animates back to where it rested. onInterceptTouchEvent claims mostly
 * vertical drags, and commOnTouchEvent turns each move into a call to setOffset. On release,
 * animationBack drives setOffset through the animated offset property back to the rest bounds
 * saved in normal. While that animation runs, animationFinish is false and the elastic handling is
 * skipped. A ScrollViewListener, if set, hears both the system overscroll positions and each new
 * elastic top.
 */
package com.drarorel.dossier.followup.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * 自定义ListView实现弹性滑动
 */

public class ElasticListView extends ListView {

    /**
     * 是否动画结束
     */
    private boolean animationFinish = true;

    /**
     * 下拉大小Y轴最大值
     */
    private int offsetYMax;

    /**
     * 下拉大小
     */
    private int offset;

    /**
     * 弹性控件之外的x
     */
    private float xPosition;

    /**
     * 弹性控件之外的y
     */
    private float yPosition;

    /**
     * 拖动下拉位置
     */
    private float record_y;

    /**
     * 初始位置
     */
    private Rect normal = new Rect();

    /**
     * 滚动接听
     */
    private ScrollViewListener scrollViewListener;

    /**
     * Minimum travel in pixels before a move counts as a drag, read from the platform view
     * configuration in every constructor.
     */
    private float mTouchSlop;

    public ElasticListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ElasticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollViewListener != null) {
            scrollViewListener.scrollY(scrollY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The elastic handling runs first and never consumes the event, so normal ListView
        // scrolling still receives every event.
        commOnTouchEvent(ev); // 下拉编辑代码
        return super.onTouchEvent(ev);
    }

    public void commOnTouchEvent(MotionEvent ev) {
        // Moves during the spring-back animation are ignored so they cannot fight the animator
        // over the view's top.
        if (!animationFinish) {
            return;
        }

        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            record_y = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clearing record_y makes the next gesture start fresh, and the spring-back runs only
            // if a pull has saved rest bounds.
            record_y = 0;
            if (isNeedAnimation()) {
                animationBack();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float moveY = ev.getY();
            // A zero record_y is treated as having no reference yet, so the first move after a
            // reset uses its own y and yields a zero delta.
            if (record_y == 0) {
                record_y = moveY;
            }
            float currentY = moveY;
            // The delta is the previous y minus the current y, so dragging down is negative:
            // record_y 500 and y 530 give -30, and at the list top that calls setOffset(getTop() +
            // 10), which moves the view one third of the finger travel.
            float offset = (int) (record_y - currentY);
            record_y = currentY;

            // Pulling happens only when the content is already at the edge in the drag direction:
            // at the top for downward drags and at the bottom for upward ones.
            if (canChildScrollUp() == false && offset < 0 || canChildScrollDown() == false && offset > 0) {
                // Rest bounds are captured once, at the first elastic step of a pull, and stay
                // until the animation end clears them.
                if (normal.isEmpty()) {
                    normal.set(getLeft(), getTop(), getRight(), getBottom());
                }
                setOffset(getTop() - (int) (offset / 3));
            }
            break;
        default:
            break;
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // offsetYMax 0 means no limit; otherwise the total pull (new top minus resting top) must
        // stay under |offsetYMax|.
        int baseTop = normal.isEmpty() ? getTop() : normal.top;
        if (offsetYMax == 0 || Math.abs(offset - baseTop) < Math.abs(offsetYMax)) {
            // offsetTopAndBottom takes a delta, so the requested absolute top is turned into a
            // shift from the current top before the value is stored and reported.
            offsetTopAndBottom(offset - getTop());
            this.offset = offset;
            if (scrollViewListener != null) {
                scrollViewListener.offsetY(offset);
            }
        }
    }

    public void setOffsetYMax(int offsetYMax) {
        this.offsetYMax = offsetYMax;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            xPosition = ev.getX();
            yPosition = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = ev.getX() - xPosition;
            float deltaY = ev.getY() - yPosition;
            // Takes the gesture away from child rows once vertical travel exceeds the slop and
            // outweighs horizontal travel, for example dy 20 and dx 5 with a slop of 16.
            if (Math.abs(deltaY) > mTouchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 是否需要动画
     * 
     * @return
     */
    public boolean isNeedAnimation() {
        return !normal.isEmpty();
    }

    /**
     * 动画
     */
    private void animationBack() {
        // The property name offset makes the animator call setOffset with each interpolated top,
        // going from the current top back to the saved rest top over 300 ms.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("offset", getTop(), normal.top);
        ObjectAnimator oajY = ObjectAnimator.ofPropertyValuesHolder(this, pvhY);
        oajY.setDuration(300);
        oajY.setInterpolator(new AccelerateDecelerateInterpolator());
        oajY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Emptying normal ends the pull, so the next edge drag captures fresh rest bounds.
                normal.setEmpty();
                animationFinish = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationFinish = false;
            }
        });
        oajY.start();
    }

    // 是否还能向上滚动（未到顶部）
    public boolean canChildScrollUp() {
        boolean ret = false;
        // Before Ice Cream Sandwich the edge test is done by hand: the list can still scroll up if
        // the first item is off screen or the first child's top lies above the top padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getChildCount() <= 0) {
                ret = false;
            } else {
                if (getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < getPaddingTop()) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } else {
            ret = ViewCompat.canScrollVertically(this, -1);
        }
        return ret;
    }

    // 是否还能向下滚动（未到底部）
    public boolean canChildScrollDown() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getChildCount() <= 0) {
                ret = false;
            } else {
                // Scrolling down is still possible when items remain below the visible ones or the
                // last child's bottom extends past the view height.
                if (getFirstVisiblePosition() < getCount() - getChildCount()
                        || getChildAt(getChildCount() - 1).getBottom() > getHeight()) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } else {
            ret = ViewCompat.canScrollVertically(this, 1);
        }
        return ret;
    }

    /**
     * OverScroll监听
     */
    public interface ScrollViewListener {
        /**
         * OverScroll监听
         * 
         * @param y 模拟滚动Y轴
         */
        void scrollY(int y);

        /**
         * 正常滚动Y轴
         * 
         * @param offset
         */
        void offsetY(int offset);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * 滚动至底部
     */
    public void scrollToBottom() {
        // The selection is posted 300 ms later and uses the item count at that moment; the Handler
        // binds to the calling thread's Looper.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelection(getCount() - 1);
            }
        }, 300);
    }

}
