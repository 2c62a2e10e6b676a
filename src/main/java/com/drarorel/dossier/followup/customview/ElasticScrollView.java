/*
 * A ScrollView whose single child can be pulled past the top or bottom edge with resistance and
 * springs back on release. onInterceptTouchEvent claims vertical drags beyond the touch slop.
 * onTouchEvent passes events to commOnTouchEvent, which moves the child by a third of the finger's
 * travel while the view sits at an edge. The resting bounds are saved in normal, and on release
 * the "offset" property is animated back to them. A listener is told the scroll position and each
 * new child offset.
 */
package com.drarorel.dossier.followup.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {
    private  float mTouchSlop;
    private View inner;
    /**
     * Last finger y during a drag; 0 means no position has been recorded yet.
     */
    private float record_y;
    private float xPosition,yPosition;
    /**
     * The child's resting bounds, captured when a pull begins; empty means no pull is in progress.
     */
    private Rect normal=new Rect();
    /**
     * False while the spring-back runs, which blocks new drag handling.
     */
    private boolean animationFinish=true;
    private int offset;
    /**
     * Limit on the pull distance; 0 means unlimited.
     */
    private int offsetYMax;

    private ScrollViewListener scrollViewListener ;

  public interface ScrollViewListener {
    public void scrollY(int y);
    public void offsetY(int offsetY);
  }


  public ElasticScrollView(Context context){
    super(context);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public ElasticScrollView(Context context, AttributeSet attrs){
    super(context, attrs);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Only the first child is moved; without a child the view behaves as a plain ScrollView.
    if (getChildCount() > 0)
      inner = getChildAt(0);
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    if (scrollViewListener != null) {
        scrollViewListener.scrollY(scrollY);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
      xPosition = ev.getX();
      yPosition = ev.getY();
    } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
      float absDiffX = Math.abs( ev.getX() - xPosition);
      float absDiffY = Math.abs( ev.getY() - yPosition );
      // Example with a slop of 8: dx 3 and dy 10 is intercepted, while dx 12 and dy 10 is not.
      // super still sees the event so ScrollView keeps its own drag tracking.
      if(absDiffY > mTouchSlop && absDiffY > absDiffX) {
        super.onInterceptTouchEvent(ev);
        return true;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  public void setOffsetYMax(int offsetYMax) {
      this.offsetYMax = offsetYMax;
    }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      // With no child, an IllegalArgumentException from ScrollView is swallowed and the event is
      // reported as not handled.
      if (null == inner)
        try {
          return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
          return false;
        }
      commOnTouchEvent(ev);
      return super.onTouchEvent(ev);
    }catch (Exception e) {
      e.printStackTrace();
    }
    return true;

  }

  public void commOnTouchEvent(MotionEvent ev){
    if(animationFinish) {

      switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
          float preY = record_y;

          // Without a recorded y, the first move uses its own y, so its delta is 0.
          if (preY == 0) {
            preY = ev.getY();
          }

          float nowY = ev.getY();
          // Example: preY 300 and nowY 270 give deltaY 30 and yy 10, so the child's top moves up
          // by 10.
          int deltaY = (int) (preY - nowY);

          record_y = nowY;

          if (isNeedMove()) {


            if (normal.isEmpty()) {
              // The resting bounds are captured once per pull, before the child has moved.
              normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
            }

            int yy = (int) (deltaY / 3.0f);

            setOffset(inner.getTop() - yy);
          }
          break;
        case MotionEvent.ACTION_DOWN:
          record_y = ev.getY();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Clears the recorded y so the next gesture starts fresh.
          record_y = 0;

          if (isNeedAnimation()) {
            animationBack();
          }

          break;
      }
    }

  }

  /** Scrolls to the end of the content once it is laid out. */
  public void scrollToBottom() {
    post(new Runnable() {
      @Override
      public void run() {
        fullScroll(FOCUS_DOWN);
      }
    });
  }

  public int getOffset() {
    return offset;
  }

  /**
   * Example: with offsetYMax 100 and a resting top of 0, an offset of 99 is applied but an offset
   * of 100 is ignored. The animator also calls this setter, so the limit applies during
   * spring-back as well.
   */
  public void setOffset(int offset) {
    // An offsetYMax of 0 means no limit. Otherwise the total pull (new top minus resting top)
    // must stay below |offsetYMax|.
    if(null != inner && (offsetYMax == 0 || Math.abs(offset - (normal.isEmpty() ? inner.getTop() : normal.top)) < Math.abs(offsetYMax) ) ){ //最大移动距离控制
      // offsetTopAndBottom takes a delta, so the difference from the current top is passed.
      inner.offsetTopAndBottom(offset - inner.getTop());
      this.offset=offset;
      if (scrollViewListener != null) {
          scrollViewListener.offsetY(offset);
      }
    }
  }

  private void animationBack(){

    // ObjectAnimator drives the "offset" property through setOffset, from the current top back to
    // the resting top.
    PropertyValuesHolder higher = PropertyValuesHolder.ofInt("offset",
            inner.getTop(), normal.top);

    ObjectAnimator oa=ObjectAnimator.ofPropertyValuesHolder(this, higher);
    oa.setDuration(300);

    oa.setInterpolator(new AccelerateDecelerateInterpolator());

    oa.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Clearing normal ends the pull, so isNeedAnimation becomes false and the next pull
            // captures fresh bounds.
            normal.setEmpty();
            animationFinish=true;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            animationFinish=false;
        }
    });
    oa.start();
  }

  public boolean isNeedAnimation() {
    return !normal.isEmpty();
  }

  public boolean isNeedMove() {
    // The maximum scroll distance. Example: a 1500 px child in a 1000 px view counts as at an edge
    // when scrollY is 0 or less, or 500 or more.
    int offset = inner.getMeasuredHeight() - getHeight();
    int scrollY = getScrollY();

    return scrollY <= 0 || scrollY >= offset;
  }
}
