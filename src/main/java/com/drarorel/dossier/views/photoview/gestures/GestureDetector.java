/*
 * Contract for a detector that consumes MotionEvents, reports whether a scale is underway, and
 * feeds an OnGestureListener.
 */
package com.drarorel.dossier.views.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    //是否正在缩放手势中
    boolean isScaling();

    boolean onTouchEvent(MotionEvent event);

    void setOnGestureListener(OnGestureListener listener);
}
