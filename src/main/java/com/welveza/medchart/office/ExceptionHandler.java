package com.welveza.medchart.office;

import android.content.Context;

import com.drarorel.dossier.util.CrashHandler;

/**
 * 崩溃处理的入口：未捕获的异常由 {@link CrashHandler} 写入日志，再交给原来的默认处理器
 */
public class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void initConfig(Context context) {
        CrashHandler.getInstance().init(context);
    }

    private static class InstanceHolder {
        private static final ExceptionHandler instance = new ExceptionHandler();
    }
}
