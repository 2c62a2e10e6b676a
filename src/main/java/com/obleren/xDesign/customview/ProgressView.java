/*
 * Draws an animated circular loading arc with rounded ends. After finish, it closes the arc into a
 * full ring while drawing a check mark. A View Animation restarting every 1333 ms does not
 * transform the view; applyTransformation only moves the arc's start, end and rotation, all in
 * fractions of a turn. setRotation then invalidates, and onDraw turns those values into degrees.
 * At each repeat the reached values become the base for the next cycle, so the arc keeps advancing
 * instead of jumping back.
 */
package com.obleren.xDesign.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

/**
 * 绘制圆环进度条
 */
public class ProgressView extends View {


    private static final int ANIMATION_DURATION = 1333;//动画执行的时间
    RectF rectF = new RectF();
    private final static Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();//动画执行的速度模式：匀速
    private final static Interpolator END_CURVE_INTERPOLATOR = new EndCurveInterpolator();//结束点插值器
    private final static Interpolator START_CURVE_INTERPOLATOR = new StartCurveInterpolator();//起点插值器
    private final static Interpolator FINISH_CURVE_INTERPOLATOR = new StartFinishedCurveInterpolator();//绘制完成时的插值器
    /**
     * Fraction of a turn (0.8 is 288 degrees) that the arc's head, and then its tail, each travel
     * in one cycle.
     */
    private float MAX_PROGRESS_ARC = .8f;//总弧的最大度数
    private Animation mAnimation;
    private float mStartingStartTrim; //螺纹的开始
    private float mStartingEndTrim; //螺纹的结束
    private float mStartingRotation;//绘制整个圆环弧旋转的角度
    private float mStartTrim;
    private float mEndTrim;
    private float mRotation;//旋转角度
    private Paint ovalPaint;
    private Paint ovalPointPaint;
    private Paint tickPaint;
    /**
     * Negative means no check mark is drawn; the finish animation drives it from 0 to 1.
     */
    private float tickProgress = -1f;
    private int strokeColor;//描边颜色
    private float strokeWith;//圆环的宽度
    private boolean isFinished;
    private int viewWith;
    private int viewHeight;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.progressview);

        strokeColor = a.getColor(R.styleable.progressview_stroke_color, 0xFFFF2021);
        strokeWith = a.getDimension(R.styleable.progressview_stroke_width, ScreenUtil.dip2px(context, 6.0f));
        a.recycle();

        initPaints();
        // Runs before onSizeChanged, so width and height stay zero until layout supplies them.
        start();
    }

    public void start() {
        initAnimation();
        resetOriginals();

        mAnimation.setDuration(ANIMATION_DURATION);
        startAnimation(mAnimation);
        isFinished = false;
        setTickProgress(-1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWith = w;
        viewHeight = h;
    }

    //定义画笔
    public void initPaints() {
        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setColor(strokeColor);
        ovalPaint.setStyle(Paint.Style.STROKE);  // 设置绘制是空心
        ovalPaint.setStrokeWidth(strokeWith); // 设置空心边框的宽度

        ovalPointPaint = new Paint();
        ovalPointPaint.setAntiAlias(true);
        ovalPointPaint.setColor(strokeColor);
        ovalPointPaint.setStyle(Paint.Style.FILL); //设置绘制为实心


        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(strokeColor);
        tickPaint.setStyle(Paint.Style.FILL); //设置绘制为实心
        tickPaint.setStrokeWidth(strokeWith); // 设置线条的宽度

    }


    private void resetOriginals() {
        // 0.75 of a turn is 270 degrees, the top of the circle in canvas angles, so the arc starts
        // there with zero length.
        mStartingStartTrim = 0.75f;
        mStartingEndTrim = 0.75f;
        mStartingRotation = 0.0f;
        setStartTrim(0.75f);
        setEndTrim(0.75f);
        setRotation(0.0f);
    }

    private void storeOriginals() {
        mStartingStartTrim = mStartTrim;
        mStartingEndTrim = mEndTrim;
        mStartingRotation = mRotation;
    }

    public void initAnimation() {
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {

                float startEndTrim = getStartingEndTrim();
                float startStartTrim = getStartingStartTrim();
                float startingRotation = getStartingRotation();
                // Within one cycle the head moves in the first half and the tail in the second. At
                // t = 0.5 the head has gone the full 0.8 and the tail 0, an arc of 288 degrees. At
                // t = 1 both have gone 0.8 and the arc is empty again.
                float radianAngle = MAX_PROGRESS_ARC * START_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);//弧的度数
                float endTrim;
                float startTrim;
                float rotation;
                //如果结束了，则需要绘制到最大的角度
                if (isFinished) {
                    //当接近结束时，需要将圆环闭合
                    endTrim = 0.75f + FINISH_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);
                    // The finish branch ignores the stored base: the tail is fixed at the top, the
                    // head sweeps one whole turn from 0.75 to 1.75, rotation is reset, and check
                    // mark progress follows time.
                    startTrim = 0.75f;
                    rotation = 0.0f;
                    setTickProgress(interpolatedTime);//绘制对勾
                } else {
                    //结束时的角度
                    endTrim = startEndTrim + radianAngle;
                    //起始位置
                    startTrim = startStartTrim + MAX_PROGRESS_ARC * END_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);
                    rotation = startingRotation + (interpolatedTime * .7f);
                }
                setEndTrim(endTrim);
                setStartTrim(startTrim);
                // The trim setters do not redraw; setRotation invalidates, so it must run after
                // both trims for the frame to show the new arc.
                setRotation(rotation);
            }
        };

        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(LINEAR_INTERPOLATOR);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The values reached at the end of the cycle become the new base, so the next
                // cycle starts where this one stopped.
                storeOriginals();
                setStartTrim(getEndTrim());
            }
        });

        this.mAnimation = animation;
    }

    public void finish() {
        isFinished = true;
        // The running infinite animation is cleared and the same object is replayed once over 600
        // ms with isFinished set, so onAnimationRepeat no longer fires.
        clearAnimation();
        mAnimation.setRepeatCount(0);
        mAnimation.setDuration(600);
        startAnimation(mAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //传递参数有四个，left,top,right,bottom,
        rectF.set(strokeWith / 2, strokeWith / 2, viewWith - strokeWith / 2, viewHeight - strokeWith / 2);


        // The bounding rect above is inset by half the stroke, so the stroke stays inside the
        // view. Trims plus rotation, in turns, become degrees, and the sweep is their difference.
        float startAngle = (mStartTrim + mRotation) * 360.0f;
        float endAngle = (mEndTrim + mRotation) * 360.0f;
        PointF startPointF = getPointByAngle(startAngle);
        PointF endPointF = getPointByAngle(endAngle);

        canvas.drawArc(rectF, startAngle, endAngle - startAngle, false, ovalPaint);
        // Filled circles of half the stroke width at both ends give the arc rounded caps.
        canvas.drawCircle(startPointF.x, startPointF.y, strokeWith / 2, ovalPointPaint);
        canvas.drawCircle(endPointF.x, endPointF.y, strokeWith / 2, ovalPointPaint);

        if (getTickProgress() >= 0) {
            drawTick(canvas, getTickProgress());
        }
    }

    /**
     * Center and radius come from the width only, so the caps line up with the arc when the view
     * is square. For width 100, stroke 6 and 270 degrees, the radius is 47 and the point is (50,
     * 3), the top of the ring.
     */
    private PointF getPointByAngle(float angle) {
        double d = Math.PI * angle / 180;
        float y = (float) (viewWith / 2.0f + (viewWith / 2.0f - strokeWith / 2) * Math.sin(d));
        float x = (float) (viewWith / 2.0f + (viewWith / 2.0f - strokeWith / 2) * Math.cos(d));
        return new PointF(x, y);
    }

    private void drawTick(Canvas canvas, float progress) {
        // Maps tick progress from 0..1 to an x position from 0.25 to 0.75 of the width. With width
        // 100, progress 0 gives x 25, only the start dot. Progress 0.3 gives x 40, the first leg
        // complete at the middle point. Progress 1 gives x 75, the full check mark.
        progress = 0.25f + 0.5f * progress;
        PointF startP = new PointF(viewWith * 0.25f, viewWith * 0.5f);
        PointF middleP = new PointF(viewWith * 0.4f, viewWith * 0.7f);
        PointF endP = new PointF(viewWith * 0.75f, viewWith * 0.35f);

        if (progress <= 0.4f) {
            PointF p1x = getPointFx(startP, middleP, progress * viewWith);
            canvas.drawCircle(startP.x, startP.y, strokeWith / 2, ovalPointPaint);
            canvas.drawCircle(p1x.x, p1x.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(startP.x, startP.y, p1x.x, p1x.y, tickPaint);
        } else {
            PointF p2x = getPointFx(middleP, endP, progress * viewWith);
            canvas.drawCircle(startP.x, startP.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(startP.x, startP.y, middleP.x, middleP.y, tickPaint);

            canvas.drawCircle(middleP.x, middleP.y, strokeWith / 2, ovalPointPaint);

            canvas.drawCircle(p2x.x, p2x.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(middleP.x, middleP.y, p2x.x, p2x.y, tickPaint);
        }


    }

    /**
     * Returns the point on segment s-e at horizontal position x, clamped to the end points. With s
     * (25, 50), e (40, 70) and x 32.5, y is 60.
     */
    private PointF getPointFx(PointF s, PointF e, float x) {
        if (x < s.x) {
            return s;
        }
        if (x > e.x) {
            return e;
        }
        float y = (x - s.x) * (e.y - s.y) / (e.x - s.x) + s.y;
        return new PointF(x, y);
    }

    private float getStartingStartTrim() {
        return mStartingStartTrim;
    }

    private void setStartTrim(float start) {
        mStartTrim = start;
    }

    private float getStartingEndTrim() {
        return mStartingEndTrim;
    }

    private float getStartingRotation() {
        return mStartingRotation;
    }

    private float getEndTrim() {
        return mEndTrim;
    }

    private void setEndTrim(float end) {
        mEndTrim = end;
    }

    /**
     * Overrides View's rotation property to hold the arc's rotation in turns, so setting it moves
     * the arc rather than rotating the view.
     */
    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.mRotation = rotation;
        invalidate();
    }

    public float getTickProgress() {
        return tickProgress;
    }

    public void setTickProgress(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    private static class StartCurveInterpolator extends AccelerateDecelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Runs the eased curve over the first half of the input and holds 1 after it; for
            // example, input 0.25 maps to 0.5.
            return super.getInterpolation(Math.min(1.0f, input * 2));
        }
    }

    private static class EndCurveInterpolator extends AccelerateDecelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Holds 0 for the first half of the input and runs the eased curve over the second;
            // for example, input 0.75 maps to 0.5.
            return super.getInterpolation(Math.max(0.0f, (input - 0.5f) * 2));
        }
    }

    private static class StartFinishedCurveInterpolator extends AccelerateDecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(input);
        }
    }

}
