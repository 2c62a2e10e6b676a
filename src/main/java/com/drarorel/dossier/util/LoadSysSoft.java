package com.drarorel.dossier.util;

import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.application.XSLApplicationLike;

/** Opening the browser, a video or the market (com.AlvaTor.LoadSysSoft) under the record app's name. */
public class LoadSysSoft extends com.AlvaTor.LoadSysSoft {

    /** Opens the dialler with the number filled in. */
    public static void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSLApplicationLike.getInstance().startActivity(intent);
    }
}
