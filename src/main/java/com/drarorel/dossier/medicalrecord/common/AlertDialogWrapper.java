/*
 * Subclass of the platform AlertDialog that adds no behaviour; its protected constructor only
 * forwards the context.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog 包装类
 */
public class AlertDialogWrapper  extends AlertDialog {

    protected AlertDialogWrapper(Context context) {
        super(context);
    }
}
