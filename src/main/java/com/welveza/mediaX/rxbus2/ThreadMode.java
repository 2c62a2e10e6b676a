package com.welveza.mediaX.rxbus2;

/**
 * 线程selector
 */
public enum ThreadMode {

    /**
     * current thread.
     */
    CURRENT_THREAD,

    /**
     * main thread.
     */
    MAIN,

    /**
     * new thread.
     */
    NEW_THREAD
}
