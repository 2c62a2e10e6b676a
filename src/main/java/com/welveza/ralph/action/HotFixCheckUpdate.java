package com.welveza.ralph.action;

import android.content.Context;

import com.welveza.ralphlib.action.Action;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.onTaskCompleteListener;

public class HotFixCheckUpdate implements Action {
    private onTaskCompleteListener onTaskCompleteListener;

    public final static int ACTION = 3;

    @Override
    public void doAction(Context context, BaseResult.Event dataBean) {
                onTaskCompleteListener.onComplete(new Report(dataBean.getUid(), 1).setResultStr("已通知检查HotFix"),
                        dataBean.getEventRule());
    }

    @Override
    public void doCompleteListener(onTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }
}
