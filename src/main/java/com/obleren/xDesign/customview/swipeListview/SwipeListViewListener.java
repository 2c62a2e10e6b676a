/*
 * Declares the callbacks a swipe list view can raise. They cover a row opening and closing along
 * with their start events, movement, dismissal, choice starting, changing and ending, clicks on
 * the front and back views, reaching the first or last item, and list changes. onChangeSwipeMode
 * is the only one that returns a value, an int, and onClickBackView is the only one that takes a
 * position.
 */
package com.obleren.xDesign.customview.swipeListview;

public interface SwipeListViewListener {
    /**
     * 打开的触发事件
     */
    void onOpened();

    /**
     * 执行关闭的触发事件
     */
    void onClosed();

    /**
     * 显示再移动的触发事件
     */
    void onMove();

    /**
     * 执行显示列表的触发事件
     */
    void onStartOpen();

    /**
     * 执行关闭列表的触发事件
     */
    void onStartClose();

    /**
     * 当关闭触发事件的时候
     */
    void onDismiss();

    /**
     * 即将执行模式的改变事件
     */
    int onChangeSwipeMode();

    /**
     * 即将执行item的Choice开始
     */
    void onChoiceStarted();

    /**
     * 即将结束列表Choice
     */
    void onChoiceEnded();

    /**
     * 当item的Choice改变的时候
     */
    void onChoiceChanged();

    /**
     * 当前点击后面显示的view,用这个事件
     *
     * @param position 被点击的位置
     */
    void onClickBackView(int position);

    /**
     * 点击展示在前面view的时候
     */
    void onClickFrontView();

    /**
     * 回调事件,第一个item的时候
     */
    void onFirstListItem();

    /**
     * 回调事件,最后一个item的时候
     */
    void onLastListItem();

    /**
     * 回调事件,当list改变的时候
     */
    void onListChanged();
}
