/*
 * Animates a scan-line image that slides down the screen and back up, one pixel per step, between
 * a top offset and a bottom limit taken from dimension resources. A background thread posts an
 * empty message every 3 ms. The handler runs on the thread that built the view, moves the position
 * through updata and asks for a redraw. onDraw then paints the image at that position, and the
 * loop keeps going until closeRun is called.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class MyDrawOCRView extends View implements Runnable
{
    private Bitmap bitmap;

    private Thread th;
    private int mwidth;
    private int mHeight;

    /**
     * Current y position of the line, changed only by updata.
     */
    private int start; // 起始坐标

    private int end; // 结束坐标

    private int starttop = 0; // 屏幕顶部坐标

    /**
     * Direction of travel: true moves the line down, false moves it up.
     */
    private boolean isadd = true;

    /**
     * Volatile so that the loop thread sees the write made by closeRun.
     */
    private volatile boolean isrun = true;

    public MyDrawOCRView(Context context)
    {
        super(context);
        String[] screenInfo = Util.getDisplayMetrics(context).split(",");
        mwidth = Integer.parseInt(screenInfo[0]);
        mHeight = Integer.parseInt(screenInfo[1]);
        starttop = getResources().getDimensionPixelSize(R.dimen.size_90);
        // Bottom turning point: the screen height less the size_150 dimension.
        end = mHeight - getResources().getDimensionPixelSize(R.dimen.size_150); // 去头尾的后的小块距离
        start = starttop;
        bitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.cam_photo_scanline);
        th = new Thread(this);
        th.start();
    }

    /**
     * This constructor loads no bitmap and starts no thread, so onDraw returns at once and the
     * line never moves.
     */
    public MyDrawOCRView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Field initializers run before the constructor body, so the handler exists before the thread
     * starts posting, and it binds to the looper of the constructing thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updata();
            MyDrawOCRView.this.invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (bitmap == null)
        {
            return;
        }
        int bitmapW = bitmap.getWidth();
        float scaleWidth = (float) mwidth / bitmapW;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, 0.4f);
        // The width is scaled to fill the screen and the height to 40 percent; a new scaled copy
        // is made on every draw.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmap.getHeight(), matrix, true);
        canvas.drawBitmap(dstbmp, 0, start, null);

    }

    @Override
    public void run()
    {

        while (isrun)
        {
            handler.sendEmptyMessage(0);
            try
            {
                Thread.sleep(3);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

    public void updata()
    {
        if (isadd)
        {
            start += 1;

        }
        else
        {
            start -= 1;
        }

        // These equality tests depend on the one-pixel step. With starttop 100 and end 500, start
        // climbs to 500, turns, falls back to 100 and turns again.
        if (start == end)
        {
            isadd = false;
        }

        if (start == starttop)
        {
            isadd = true;
        }

    }

    /**
     * The loop stops after its current pass; the thread is not interrupted.
     */
    public void closeRun()
    {
        isrun = false;
    }
}
