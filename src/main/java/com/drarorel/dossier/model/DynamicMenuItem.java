package com.drarorel.dossier.model;

import android.view.View;

/**
 * The dossier screens' name for a pop-up menu entry; the entry itself is the image viewer's
 * com.welveza.xslimagelib.domain.DynamicMenuItem.
 */
public class DynamicMenuItem extends com.welveza.xslimagelib.domain.DynamicMenuItem
{
    public DynamicMenuItem(String text, int image, boolean hideText, View.OnClickListener listener)
    {
        super(text, image, hideText, listener);
    }
}
