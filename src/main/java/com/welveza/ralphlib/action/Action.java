package com.welveza.ralphlib.action;

import android.content.Context;

import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.onTaskCompleteListener;

/**
 * Runs the server's task of one event type and reports through the listener set before.
 */
public interface Action {
    void doAction(Context context, BaseResult.Event dataBean);

    void doCompleteListener(onTaskCompleteListener onTaskCompleteListener);
}
