/*
 * Draws a line with two up-then-down spikes that grows from left to right as a progress value
 * rises from 0 to 100. setProgress stores the value and invalidates the view, and onDraw then asks
 * getPointByProgress for the vertices reached so far. That method builds the vertices from the
 * width and height saved in onSizeChanged and uses getPointX to place the last, partly reached
 * point on its segment. The vertices are joined with lines in one shared paint, with a dot on the
 * moving tip.
 */
package com.drarorel.dossier.followup.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.drarorel.dossier.util.Util;

/**
 * FileName: Electrocardiogram.java
 * <p/>
 * Description : 心电图
 */
public class Electrocardiogram extends View {
    private static final int BLUE_COLOR = 0xFF36D9C4;
    private Paint mBluePaint;
    private int mTotalWidth;
    private int mTotalHeight;
    private Context context;
    /**
     * Fractions of the width where the trace starts and ends; onDraw also uses them to keep the
     * tip dot away from both ends.
     */
    private float wRate = 0.04411765f;
    private float wRate1 = 0.9558824f;

    public Electrocardiogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        this.setWillNotDraw(false);

        initPaint();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * getPointByProgress reads this as a percent: values above 100 yield no points, so nothing is
     * drawn.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private int progress;
    @Override
    protected void onDraw(Canvas canvas) {
        // One dp in pixels plus one, used both as the dot radius and as the margin that keeps the
        // dot off the ends.
        int px= Util.dip2px(context,1)+1;
        points=getPointByProgress();
        for(int i=0;i<points.length;i++) {//连线
            if (i != 0) {
                canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, mBluePaint);
                // The dot goes only on the last vertex, the moving tip, and only when it lies more
                // than px inside both ends, so it is hidden at progress 0 and at 100.
                if(i==points.length-1&&points[i].x>mTotalWidth*wRate+px&&points[i].x<mTotalWidth*wRate1-px){
                    canvas.drawCircle(points[i].x, points[i].y, px, mBluePaint);
                }
            }
        }
    }

    PointF[] points;
    private PointF[] getPointByProgress() {
        // Fixed vertices: a flat baseline at mid height, a rise to 0.20472442 of the height from
        // the top, a drop to the same distance from the bottom and a return to mid height, twice.
        // Until onSizeChanged has run, width and height are 0 and every vertex sits at the origin.
        PointF p0=new PointF();p0.set(mTotalWidth*wRate,mTotalHeight/2);
        PointF p1=new PointF();p1.set(mTotalWidth*0.2f,mTotalHeight/2);
        PointF p2=new PointF();p2.set(mTotalWidth*0.25f,mTotalHeight*0.20472442f);
        PointF p3=new PointF();p3.set(mTotalWidth*0.35f,mTotalHeight-mTotalHeight*0.20472442f);
        PointF p4=new PointF();p4.set(mTotalWidth*0.4f,mTotalHeight/2);
        PointF p5=new PointF();p5.set(mTotalWidth*0.6f,mTotalHeight/2);
        PointF p6=new PointF();p6.set(mTotalWidth*0.65f,mTotalHeight*0.20472442f);
        PointF p7=new PointF();p7.set(mTotalWidth*0.75f,mTotalHeight-mTotalHeight*0.20472442f);
        PointF p8=new PointF();p8.set(mTotalWidth*0.8f,mTotalHeight/2);
        PointF p9=new PointF();p9.set(mTotalWidth*wRate1,mTotalHeight/2);
        PointF[] result=new PointF[]{};
        // Each branch covers one segment's share of progress, keeps the vertices already passed
        // and appends a point that fraction of the way along the current segment; the divisors are
        // the segment widths. Example: progress 30 gives 0.3, third branch, (0.3-0.25)/0.1 = 0.5,
        // so the tip is halfway from p2 to p3.
        float rProgress=progress*0.01f;
        if(rProgress<=0.2f){
            // This fraction reduces to rProgress/0.2, so progress 10 puts the tip halfway from p0
            // to p1.
            result=new PointF[]{p0,getPointX(p0,p1,(rProgress/0.2f*(0.2f-wRate)+wRate-wRate)/(0.2f-wRate))};
        }else if(rProgress<=0.25f){
            result=new PointF[]{p0,p1,getPointX(p1,p2,(rProgress-0.2f)/0.049999997f)};
        }else if(rProgress<=0.35f){
            result=new PointF[]{p0,p1,p2,getPointX(p2,p3,(rProgress-0.25f)/0.099999994f)};
        }else if(rProgress<=0.4f){
            result=new PointF[]{p0,p1,p2,p3,getPointX(p3,p4,(rProgress-0.35f)/0.050000012f)};
        }else if(rProgress<=0.6f){
            result=new PointF[]{p0,p1,p2,p3,p4,getPointX(p4,p5,(rProgress-0.4f)/0.20000002f)};
        }else if(rProgress<=0.65f){
            result=new PointF[]{p0,p1,p2,p3,p4,p5,getPointX(p5,p6,(rProgress-0.6f)/0.049999952f)};
        }else if(rProgress<=0.75f){
            result=new PointF[]{p0,p1,p2,p3,p4,p5,p6,getPointX(p6,p7,(rProgress-0.65f)/0.100000024f)};
        }else if(rProgress<=0.8f){
            result=new PointF[]{p0,p1,p2,p3,p4,p5,p6,p7,getPointX(p7,p8,(rProgress-0.75f)/0.050000012f)};
        }else if(rProgress<=1f){
            // Reduces to (rProgress-0.8)*5: progress 90 gives 0.5, and progress 100 gives 1 and
            // ends exactly on p9.
            result=new PointF[]{p0,p1,p2,p3,p4,p5,p6,p7,p8,getPointX(p8,p9,(0.8f+(rProgress-0.8f)*(wRate1-0.8f)*5f-0.8f)/(wRate1-0.8f))};
        }
        // Stays empty when progress exceeds 100, so the loop in onDraw draws nothing.
        return result;
    }

    private void initPaint() {
        Paint keyPaint= new Paint();
        keyPaint.setAntiAlias(true);
        keyPaint.setDither(true);
        keyPaint.setFilterBitmap(true);

        mBluePaint = new Paint();
        mBluePaint.setAntiAlias(true);
        mBluePaint.setColor(BLUE_COLOR);
        // All lines and the tip dot use this paint, one dp wide.
        mBluePaint.setStrokeWidth(Util.dip2px(context, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
    }
    /**
     * 按比例rate取p1到p2连线上的点
     */
    public PointF getPointX(PointF p1,PointF p2,float rate){
        // Linear interpolation: rate 0 returns p1 and rate 1 returns p2; with p1 (0,0), p2 (10,20)
        // and rate 0.5 the result is (5,10).
        PointF result=new PointF();
        result.set(p1.x+(p2.x-p1.x)*rate,p1.y+(p2.y-p1.y)*rate);
        return result;
    }

}
