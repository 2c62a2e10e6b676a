/*
 * Claims the patient host for scheme URIs; doAction launches nothing for any URI under this host.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.obleren.xDesign.scheme.SchemeAction;

public class PatientSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "patient";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
