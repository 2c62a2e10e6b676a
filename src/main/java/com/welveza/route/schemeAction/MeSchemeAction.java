/*
 * Handles scheme URIs with host me. Only the exact path /peer does anything, opening the peer
 * screen through MyPeerActivity.go; every other path is ignored.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.drarorel.dossier.discover.MyPeerActivity;
import com.obleren.xDesign.scheme.SchemeAction;

public class MeSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "me";
    public static final String URI_PATH_ME_PEER = "/peer";

    @Override
    public void doAction(Context context, Uri uri) {
        // The match is exact, so a path such as /peer/ with a trailing slash opens nothing.
        String path = uri.getPath();
        if (URI_PATH_ME_PEER.equals(path)) {
            MyPeerActivity.go(context);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
