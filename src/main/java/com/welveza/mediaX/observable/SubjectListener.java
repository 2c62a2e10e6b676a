package com.welveza.mediaX.observable;

/**
 * Subject 接口 Model
 */
public interface SubjectListener {

    /**
     * 设置观察者
     *
     * @param observerListener
     */
    void add(ObserverListener observerListener);

    /**
     * 移除观察者
     *
     * @param observerListener
     */
    void remove(ObserverListener observerListener);
}
