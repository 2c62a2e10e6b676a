/*
 * A shared error callback for RxJava subscriptions that prints the stack trace and dismisses the
 * loading dialog, so a failed request does not leave the progress indicator showing. The holder
 * class creates the single instance on the first getEmptyErrorHandler call.
 */
package com.welveza.utils;

import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;

import rx.functions.Action1;

public class EmptyErrorHandler implements Action1<Throwable> {

    private EmptyErrorHandler() {
    }

    private static class InstanceHolder {
        public static final EmptyErrorHandler INSTANCE = new EmptyErrorHandler();
    }

    public static EmptyErrorHandler getEmptyErrorHandler() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
        ProgressDialogWrapper.dismissLoading();
    }

}
