/*
 * Draws a looping ring spinner and, once finished, closes the ring into a full circle while a tick
 * mark is drawn inside it. Three fractions of a turn (start trim, end trim and rotation) are the
 * shared state. One reusable Animation writes them each frame in applyTransformation, and onDraw
 * turns them into arc angles and rounded end caps. finish() reuses the Animation built by start(),
 * so start() must run first; the constructor calls it, so a new view spins at once. finish()
 * switches applyTransformation to a single 600 ms pass that also feeds the tick progress read by
 * drawTick.
 */
package com.drarorel.dossier.followup.customview;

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

import com.drarorel.dossier.R;
import com.obleren.base.utils.ScreenUtil;

/**
 * Description:环形进度动画，结束时绘制对号
 */
public class ProgressView extends View {
    private int strokeColor;//轨道的颜色，默认色值0xffff2021
    private float strokeWith;//轨道宽度，默认宽度6dp
    private Paint ovalPaint;//轨道画笔
    private Paint ovalPointPaint;//轨道两端端点画笔
    private int viewWith;//控件宽度
    private int viewHeight;

    RectF rectF = new RectF();

    /**
     * Largest gap, in turns, by which the head runs ahead of the tail in one cycle; 0.8 gives a
     * sweep of up to 288 degrees.
     */
    private float MAX_PROGRESS_ARC = .8f;


    /**
     * Built by initAnimation and replaced on every start(); finish() changes its repeat count and
     * duration in place.
     */
    private Animation mAnimation;
    /**
     * Values captured at the start of each cycle; every frame of that cycle is computed as an
     * offset from them.
     */
    private float mStartingStartTrim;
    private float mStartingEndTrim;
    private float mStartingRotation;
    /**
     * Current values in turns (1.0 = 360 degrees) read by onDraw; they keep growing past 1 across
     * cycles, which only adds whole turns to the drawn angles.
     */
    private float mStartTrim;
    private float mEndTrim;
    private float mRotation;
    private boolean isFinished;

    private Paint tickPaint;//对号画笔
    private float tickProgress = -1;//对号进度

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * One spinner cycle in milliseconds.
     */
    private static final int ANIMATION_DURATION = 1333;
    /**
     * The head follows START_CURVE in the first half of a cycle and the tail follows END_CURVE in
     * the second half.
     */
    private static final Interpolator END_CURVE_INTERPOLATOR = new EndCurveInterpolator();
    private static final Interpolator START_CURVE_INTERPOLATOR = new StartCurveInterpolator();
    private static final Interpolator FINISH_CURVE_INTERPOLATOR = new StartFinishedCurveInterpolator();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position, so index 0 is taken as the colour and index 1 as the
        // stroke width, in the styleable's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.progressview);
        strokeColor = typedArray.getColor(0, 0xffff2021);
        strokeWith = typedArray.getDimension(1, ScreenUtil.dip2px(context, 6.0f));
        typedArray.recycle();
        initPaints();
        start();
    }

    public void start() {
        initAnimation();
        resetOriginals();
        mAnimation.setDuration(ANIMATION_DURATION);
        startAnimation(mAnimation);
        // Frames are applied only on later draws, so clearing the flag after startAnimation still
        // makes the first frame use the spinning branch.
        isFinished = false;
        // Hides any tick left from an earlier finish().
        setTickProgress(-1);
    }


    /**
     * Width and height stay zero until the first layout, so onDraw has no size to draw into before
     * then.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWith = w;
        viewHeight = h;
    }

    /**
     * @Description 初始化画笔 绘制轨道 端点 对号
     */
    public void initPaints() {
        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setColor(strokeColor);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(strokeWith);
        ovalPointPaint = new Paint();
        ovalPointPaint.setAntiAlias(true);
        ovalPointPaint.setColor(strokeColor);
        ovalPointPaint.setStyle(Paint.Style.FILL);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(strokeColor);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(strokeWith);
    }


    /**
     * A fresh start puts both ends at 0.75 of a turn with zero sweep; onDraw maps that to 270
     * degrees, the top of the ring on a Canvas.
     */
    private void resetOriginals() {
        mStartingStartTrim = 0.75f;
        mStartingEndTrim = 0.75f;
        mStartingRotation = 0;
        setStartTrim(0.75f);
        setEndTrim(0.75f);
        setRotation(0);
    }

    /**
     * Called on each repeat so the next cycle continues from where the last one stopped instead of
     * jumping back.
     */
    private void storeOriginals() {
        mStartingStartTrim = mStartTrim;
        mStartingEndTrim = mEndTrim;
        mStartingRotation = mRotation;
    }

    public void initAnimation() {
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                final float originEndTrim = getStartingEndTrim();
                final float originStartTrim = getStartingStartTrim();
                final float originRotation = getStartingRotation();
                float endTrim;
                float startTrim;
                float rotation;
                if (isFinished) {
                    // Finished: the arc is pinned to the top and its end grows by one full turn,
                    // so at t=1 the ring is closed; the tick advances with the raw elapsed
                    // fraction.
                    endTrim = 0.75f + 1 * FINISH_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);
                    startTrim = 0.75f;
                    rotation = 0;
                    setTickProgress(interpolatedTime);
                } else {
                    // During the first half of a cycle the end moves 0.8 of a turn ahead while the
                    // start waits; in the second half the start catches up, so the arc grows and
                    // then shrinks. Example from 0.75: at t=0.5 end is 1.55 and start 0.75 (sweep
                    // 288 degrees); at t=1 both are 1.55 and rotation has gained 0.7.
                    endTrim = originEndTrim + MAX_PROGRESS_ARC * START_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);
                    startTrim = originStartTrim + MAX_PROGRESS_ARC * END_CURVE_INTERPOLATOR.getInterpolation(interpolatedTime);
                    rotation = originRotation + 0.7f * interpolatedTime;
                }

                // setRotation goes last because only it calls invalidate(), so one redraw picks up
                // all three new values.
                setEndTrim(endTrim);
                setStartTrim(startTrim);
                setRotation(rotation);
            }
        };
        // Loops until finish() sets the repeat count to 0.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        // Linear, so interpolatedTime is the plain elapsed fraction and all shaping comes from the
        // curve interpolators.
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
                // Saves the values reached at the end of the cycle as the base for the next one;
                // the start trim set afterwards is replaced by the next frame, which recomputes it
                // from that base.
                storeOriginals();
                setStartTrim(getEndTrim());
            }
        });
        mAnimation = animation;
    }


    /**
     * clearAnimation stops the running cycle before the same Animation is restarted as one 600 ms
     * pass with the tick.
     */
    public void finish() {
        isFinished = true;
        clearAnimation();
        mAnimation.setRepeatCount(0);
        mAnimation.setDuration(600);
        startAnimation(mAnimation);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so the stroke, centred on the oval edge, stays inside the
        // view.
        rectF.set(strokeWith / 2, strokeWith / 2, viewWith - strokeWith / 2, viewHeight - strokeWith / 2);
        // Multiplying turns by 360 gives Canvas degrees, measured clockwise from 3 o'clock.
        float startAngle = (mStartTrim + mRotation) * 360;
        float endAngle = (mEndTrim + mRotation) * 360;
        // Filled circles of half the stroke width at both ends give the arc rounded caps.
        PointF startPointF = getPointByAngle(startAngle);
        PointF endPointF = getPointByAngle(endAngle);
        //绘制弧
        canvas.drawArc(rectF, startAngle, endAngle - startAngle, false, ovalPaint);
        //绘制两端的端点
        canvas.drawCircle(startPointF.x, startPointF.y, strokeWith / 2, ovalPointPaint);
        canvas.drawCircle(endPointF.x, endPointF.y, strokeWith / 2, ovalPointPaint);
        //绘制对号
        if (getTickProgress() >= 0) {
            drawTick(canvas, getTickProgress());
        }
    }

    /**
     * @Description 将角度转换为弧线上的一个点
     */
    private PointF getPointByAngle(float angle) {
        // sin and cos are swapped on return, so x follows cos and y follows sin, matching
        // drawArc's angles. The radius and centre both come from the width. Example: 270 degrees
        // gives x at the centre and y at the top edge of the ring.
        double x = Math.sin(Math.PI * angle / 180) * (viewWith / 2.0f - strokeWith / 2.0f) + viewWith / 2.0f;
        double y = Math.cos(Math.PI * angle / 180) * (viewWith / 2.0f - strokeWith / 2.0f) + viewWith / 2.0f;
        return new PointF((float) y, (float) x);
    }

    /**
     * @Description 画对号
     */
    private void drawTick(Canvas canvas, float tickProgress) {
        // Maps progress 0..1 to 0.25..0.75; times the width this is the x of the tick's moving
        // tip, running from the first corner at 0.25w to the last at 0.75w.
        tickProgress = tickProgress * 0.5f + 0.25f;//设置对号的大小为控制宽度的一半
        // Left end, bottom vertex and right end of the tick as fractions of the width; y uses the
        // width too.
        PointF point1 = new PointF(0.25f * viewWith, 0.5f * viewWith);
        PointF point2 = new PointF(0.4f * viewWith, 0.7f * viewWith);
        PointF point3 = new PointF(0.75f * viewWith, 0.35f * viewWith);

        // Up to 0.4w the tip is still on the first stroke; past it the first stroke is drawn whole
        // and the tip moves along the second. Example: progress 0.2 maps to 0.35, giving a tip at
        // about (0.35w, 0.633w).
        if (tickProgress <= 0.4f) {
            PointF point = getPointFx(point1, point2, tickProgress * viewWith);
            canvas.drawCircle(point1.x, point1.y, strokeWith / 2, ovalPointPaint);
            canvas.drawCircle(point.x, point.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(point1.x, point1.y, point.x, point.y, tickPaint);
        } else {
            PointF point = getPointFx(point2, point3, tickProgress * viewWith);
            canvas.drawCircle(point1.x, point1.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, tickPaint);
            canvas.drawCircle(point2.x, point2.y, strokeWith / 2, ovalPointPaint);
            canvas.drawCircle(point.x, point.y, strokeWith / 2, ovalPointPaint);
            canvas.drawLine(point2.x, point2.y, point.x, point.y, tickPaint);
        }
    }

    /**
     * @Description 画对号第一条线的x轴是固定的通过它能算出位于第一条线段的任意一点
     */
    private PointF getPointFx(PointF point1, PointF point2, float x) {
        // Clamps x to the segment's ends, so the tip never runs past a corner; the division below
        // needs the two x values to differ, which holds for the corners drawTick passes.
        if (x < point1.x) {
            return point1;
        } else if (x > point2.x) {
            return point2;
        }
        float y = point1.y + (x - point1.x) * (point2.y - point1.y) / (point2.x - point1.x);
        return new PointF(x, y);
    }

    //...................getters and setters begin.............................................

    private void setStartTrim(float startTrim) {
        mStartTrim = startTrim;
    }

    private float getStartingStartTrim() {
        return mStartingStartTrim;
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

    private void setEndTrim(float endTrim) {
        mEndTrim = endTrim;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public void setRotation(float rotation) {
        // Replaces View's rotation property: the value is kept for onDraw instead of rotating the
        // view, and invalidate() redraws each frame.
        mRotation = rotation;
        invalidate();
    }

    public float getTickProgress() {
        return tickProgress;
    }

    /**
     * @Description 设置对号的进度 小于0时不绘制对号 为1时对号绘制完整
     * @param tickProgress 0-1之间
     */
    public void setTickProgress(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    //...................getters and setters end.............................................

    private static class StartCurveInterpolator extends AccelerateDecelerateInterpolator {
        /**
         * Runs the accelerate-decelerate curve over the first half of the input and holds at 1
         * after; input 0.25 maps to curve(0.5) = 0.5.
         */
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(Math.min(1.0f, input * 2.0f));
        }
    }

    /**
     * Holds at 0 for the first half, then runs the curve over the second half; input 0.75 maps to
     * curve(0.5) = 0.5.
     */
    private static class EndCurveInterpolator extends AccelerateDecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(Math.max(0.0f, (input - 0.5f) * 2.0f));
        }
    }

    /**
     * Plain accelerate-decelerate over the whole finishing pass.
     */
    private static class StartFinishedCurveInterpolator extends AccelerateDecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(input);
        }
    }

}
