/*
 * Stacks a header above a WebView and lets vertical drags and flings slide both together between
 * shown (offset 0) and hidden (offset minus the header height). ensureTarget picks the header and
 * the WebView out of the children, onMeasure records the header size once, and onLayout places
 * both children from the shared scrollY offset. On each move, dispatchTouchEvent decides whether
 * the drag shifts the offset or goes to the WebView to scroll its page. The fling detector and the
 * two animators change the offset through setTargetOffsetTopAndBottom, the method that shifts both
 * children and keeps scrollY in step.
 */
package com.drarorel.dossier.followup.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.webview.XSLWebViewActivity;

/**
 * FileName: HeaderOrFootWebView.java
 * <p/>
 * Description : 封装webview，支持header随滑动展开和收起
 */
public class HeaderOrFootWebView extends ViewGroup {
    private WebView webView;
    private ViewGroup header;
    //目标的偏移量
    private int targetOffsetTopAndBottom;
    //上一次的偏移量
    private int scrollY;
    /**
     * Taken from the first measure only; while it is 0, every touch goes straight to the children.
     */
    private int headerHeight;
    private int headerWith;
    //手指落下时候的Y坐标
    private float mInitialMotionY;
    //本view的最小滑动单位
    private int mTouchSlop;
    private GestureDetector gestureFlingDetector;
    /**
     * Six times the system minimum, so only fast flings snap the header open or shut.
     */
    private int flingVelocityY;
    //初始值为：开始滑动的时候scrollY减去（header的高度）
    private int startVector;
    private static final int INVALID_POINTER = -1;
    private boolean isClick; //判断在OntouchEvent事件中isClick代表onclick

    public HeaderOrFootWebView(Context context) {
        super(context);
        init(context);
    }

    public HeaderOrFootWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderOrFootWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 加载webview
     * @return
     */
    public WebView addWebView() {
        // Created with the application context and appended after any existing children, so the
        // header has to be added first to stay at index 0.
        WebView aliQuoteWebView = new WebView(XSLApplicationLike.getInstance().getApplicationContext());
        addView(aliQuoteWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return aliQuoteWebView;
    }

    private void init(Context context) {
        setWillNotDraw(false);
        setClipChildren(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocityY = 6 * ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        gestureFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //纵向速度超过阈值时，按方向展开或收起header
                if (Math.abs(velocityY) > flingVelocityY) {
                    if (velocityY > 0) {
                        animationToOrigin();
                    } else {
                        animationToTop();
                    }
                    // Consuming the fling keeps that event from the children.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        // The header size is kept from the first measure; later changes to the header are not
        // picked up.
        if (!mHeaderHeightCalculated) {
            mHeaderHeightCalculated = true;
            headerHeight = header.getMeasuredHeight();
            headerWith = header.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //在调用布局变化之前，保证webview 和 header 及 footer不为空
        ensureTarget();
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        int innerWidth = width
                - getPaddingLeft() - getPaddingRight();
        int innerHeight = height
                - getPaddingTop() - getPaddingBottom();

        // Clamp the offset into [-headerHeight, 0] before placing the children.
        if (scrollY >= 0) {
            //最小高度不能大于0
            scrollY = 0;
        }
        if (scrollY <= -headerHeight) {
            //最大高度不能大于header的高度
            scrollY = -headerHeight;
        }
        // The WebView top sits just under the header, and its height equals the inner height, so
        // it reaches below the bottom edge by whatever part of the header is showing. Example:
        // headerHeight 200 and scrollY -50 put the header at -50..150 and the WebView top at 150.
        if (webView != null) {
            //累计的偏移量
            webView.layout(
                    getPaddingLeft(),
                    scrollY+headerHeight,
                    getPaddingLeft() + innerWidth,
                    scrollY + innerHeight + headerHeight);
        }
        // The header is centred horizontally at its measured width, and the padding is not applied
        // to it.
        header.layout(width / 2 - headerWith / 2, scrollY, width / 2 + headerWith / 2, scrollY + headerHeight);
    }

    /**
     * 判断webview是否已经到达顶部
     * @return
     */
    public boolean isReachTop() {
        // Compares the page's own scroll position, not the layout offset.
        return webView.getScrollY() == 0;
    }

    private void ensureTarget() {
        // Runs only until a WebView is found. The first child is taken as the header only when it
        // is a ViewGroup, and because WebView is itself a ViewGroup, a WebView at index 0 would
        // become the header.
        if (webView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0 && child instanceof ViewGroup) {
                    header = (ViewGroup) child;
                }else if (child instanceof WebView) {
                    webView = (WebView) child;
                }
            }
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Slides from the current offset to 0, with the header fully shown, over 300 ms.
     */
    private void animationToOrigin() {
        // The animator applies each animated value through setTargetOffsetTopAndBottom.
        ValueAnimator animator = ValueAnimator.ofInt(getTargetOffsetTopAndBottom(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTargetOffsetTopAndBottom((Integer) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Works like animationToOrigin but ends at -headerHeight, with the header fully hidden.
     */
    private void animationToTop() {
        ValueAnimator animator = ValueAnimator.ofInt(getTargetOffsetTopAndBottom(), -headerHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTargetOffsetTopAndBottom((Integer) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    public void destroy(){
        // Hands the WebView to the activity's static teardown helper.
        XSLWebViewActivity.destroyWebView(webView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //没有Header,默认处理
        if (headerHeight == 0) {
            return super.dispatchTouchEvent(ev);
        }
        //如果是上滑，显示webview，而且webview处于划到顶部的过程
        //如果是下滑，显示webview，而且webview之前处于顶部
        //Top描述的是距离上边的高度,大于0说明已经滑动
        if (((webView.getTop() > 0 && webView.getTop() <= headerHeight)
                || (webView.getTop() == 0 && isReachTop()))
                && gestureFlingDetector.onTouchEvent(ev)) {
            return true;
        }
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with the first pointer as the tracked one.
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                final float initialMotionY = getMotionEventY(ev, mActivePointerId);
                if (initialMotionY == -1) {
                    return false;
                }
                mInitialMotionY = initialMotionY;
                //当前位置减去（header的高度）
                startVector = webView.getTop() - headerHeight;
                isClick=false;//重置isClick变量
                break;

            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == INVALID_POINTER) {
                    return false;
                }

                final float y = getMotionEventY(ev, mActivePointerId);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - mInitialMotionY;
                // Only the first move inside the touch slop is forwarded here. isClick then stays
                // true until ACTION_UP or the next ACTION_DOWN, so later small moves fall through
                // to the drag handling.
                if (Math.abs(yDiff) < mTouchSlop&&!isClick) {
                    isClick=true;
                    return super.dispatchTouchEvent(ev);
                }
                //当差值小于-mTouchSlop，说明在向上滑动
                //如果是上滑,getInitialMotionY表示系统看到的初始值
                //在webview顶部滑动时，不能影响webview列表的正常滚动，所以用getTop来配合判定
                if (webView.getTop() == 0 && (mInitialMotionY > y || (mInitialMotionY < y && !isReachTop()))) {
                    mInitialMotionY = y;
                    startVector = -headerHeight;
                    return super.dispatchTouchEvent(ev);
                }
                //如果是下滑
                else if (webView.getTop() == headerHeight && mInitialMotionY < y) {
                    //滑到顶部之后就当成普通普通列表在处理
                    mInitialMotionY = y;
                    startVector = 0;
                    return super.dispatchTouchEvent(ev);
                }
                // Example: with headerHeight 200, an ACTION_DOWN at y 500 with the header shown
                // gives startVector 0. A move to y 420 gives yDiff -80, so the offset becomes -80
                // and the WebView top 120; returning true keeps the move from the WebView.
                if (webView.getTop() < 0) {
                    //说明已经不在顶部,所以直接移动到状态
                    setTargetOffsetTopAndBottom(-headerHeight);
                } else if (webView.getTop() > headerHeight) {
                    //说明在顶部,直接移动到状态
                    setTargetOffsetTopAndBottom(0);
                } else {
                    //按手指滑动距离移动
                    setTargetOffsetTopAndBottom((int) (startVector + yDiff));
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // After a cancel, moves are ignored until the next ACTION_DOWN sets a pointer.
                mActivePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
                isClick=false;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean mHeaderHeightCalculated;
    private int mActivePointerId;

    public int getTargetOffsetTopAndBottom() {
        return targetOffsetTopAndBottom;
    }

    private void setTargetOffsetTopAndBottom(int offsetTopAndBottom) {
        // Clamps to [-headerHeight, 0] and skips equal values, so repeated moves at either end do
        // nothing.
        if (offsetTopAndBottom > 0) {
            offsetTopAndBottom = 0;
        }
        if (offsetTopAndBottom < -headerHeight) {
            offsetTopAndBottom = -headerHeight;
        }
        if(this.targetOffsetTopAndBottom==offsetTopAndBottom){
            return;
        }
        this.targetOffsetTopAndBottom = offsetTopAndBottom;
        // offsetTopAndBottom moves a view relative to where it is, so only the change from scrollY
        // is applied: going from -50 to -80 moves both children up 30, and then scrollY records
        // -80.
        header.offsetTopAndBottom(offsetTopAndBottom - scrollY);
        webView.offsetTopAndBottom(offsetTopAndBottom - scrollY);
        scrollY = offsetTopAndBottom;
    }

    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        // -1 signals that the pointer is not in this event; the callers stop on it.
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }
}
