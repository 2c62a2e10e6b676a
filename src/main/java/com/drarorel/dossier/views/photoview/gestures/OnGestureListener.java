package com.drarorel.dossier.views.photoview.gestures;

/**
 *
 * 逻辑层面的手势的接口
 */
public interface OnGestureListener {


    /**
     * onDrag事件
     * @param dx    x轴的滑动距离
     * @param dy    y轴的滑动距离
     */
    void onDrag(float dx, float dy);


    /**
     * onFling事件
     * @param startX    x轴的起始位置
     * @param startY    y轴的起始位置
     * @param velocityX     x轴的速度
     * @param velocityY     y轴的速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);


    /**
     * onScale事件
     * @param scaleFactor   缩放比例
     * @param focusX    当前的缩放中心X
     * @param focusY    当前的缩放中心Y
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
