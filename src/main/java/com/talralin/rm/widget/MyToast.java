package com.talralin.rm.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast extends Toast {

    /**
     * While this is false, makeText returns before doing anything, so no toast is ever built or
     * shown through it.
     */
    private static final boolean RUN_TYPE_FLAG = false;

    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     *
     * @param context The context to use.
     */
    public MyToast(Context context) {
        super(context);
    }

    /**
     * Shows nothing; returns at once while RUN_TYPE_FLAG is false.
     *
     * @param context  The context to use.
     * @param text     The text to show.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static void makeText(Context context, String text, int duration) {
        if(!RUN_TYPE_FLAG){
            return;
        }
    }


}
