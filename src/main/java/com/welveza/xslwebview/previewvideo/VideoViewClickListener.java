/*
 * Tells a single tap from a double tap on a view. Each ACTION_DOWN raises a counter and posts a
 * check 400 ms later. The first check to run calls oneClick or doubleClick by the count, cancels
 * the other pending checks and resets the counter.
 */
package com.welveza.xslwebview.previewvideo;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class VideoViewClickListener implements View.OnTouchListener {
    private VideoViewClickCallBack videoViewClickCallBack;
    private int clickCount = 0;
    /**
     * Static, so every instance shares this window in milliseconds.
     */
    private static int timeout = 400;
    private Handler handler;

    public VideoViewClickListener(VideoViewClickCallBack videoViewClickCallBack) {
        this.videoViewClickCallBack = videoViewClickCallBack;
        // A Handler made with no arguments binds to the creating thread's looper, so this must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    public interface VideoViewClickCallBack{
        void oneClick();
        void doubleClick();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: downs at 0 ms and 150 ms give a count of 2 when the first check runs at 400
            // ms, so doubleClick fires. A third down in the window gives 3, which calls neither.
            clickCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCount == 1) {
                        videoViewClickCallBack.oneClick();
                    } else if (clickCount == 2) {
                        videoViewClickCallBack.doubleClick();
                    }
                    //清空handler延时，并防止影响下次点击
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, timeout);
        }
        // Returning false leaves the touch unconsumed for the view's own handling.
        return false;
    }

}
