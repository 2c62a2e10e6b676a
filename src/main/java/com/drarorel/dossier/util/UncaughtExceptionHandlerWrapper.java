/*
 * Installs a process-wide default uncaught-exception handler that tags the throwable through
 * Diagnostic, prints its message, and then hands it to whichever default handler was installed
 * before.
 */
package com.drarorel.dossier.util;

public class UncaughtExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler handler;

    public UncaughtExceptionHandlerWrapper(Thread.UncaughtExceptionHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	Diagnostic.setUserIdForException(ex);
    	String message = ex.getMessage();
    	System.out.println("message = " + message);
        handler.uncaughtException(thread, ex);
    }

    public static void setUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops repeated calls from wrapping the wrapper again, so each
        // exception is tagged and printed only once.
        if (!(uncaughtExceptionHandler instanceof UncaughtExceptionHandlerWrapper)) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerWrapper(uncaughtExceptionHandler));
        }
    }
}
