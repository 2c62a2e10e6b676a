/*
 * Platform Dialog subclass that stores the title passed to its constructor and applies it when the
 * dialog is created.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 用于封装公用Dialog
 * 
 * @see Dialog
 */
public class DialogWrapper extends Dialog {
    private String titlestr;

    public DialogWrapper(Context context, String title) {
        super(context);
        this.titlestr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title is set after the superclass setup has run.
        this.setTitle(titlestr);
    }

    
}
