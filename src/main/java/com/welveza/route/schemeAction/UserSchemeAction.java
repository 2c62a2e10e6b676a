/*
 * Handles scheme URIs with host user. /userAuth opens identity authentication with the projectId
 * and excludeProjectId query values, and /login opens the login screen.
 */
package com.welveza.route.schemeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.obleren.xDesign.scheme.SchemeAction;

public class UserSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "user";
    private static final String URI_PATH_USER_AUTH = "/userAuth";
    private static final String URI_PATH_USER_LOGIN = "/login";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        if (URI_PATH_USER_AUTH.equals(path)) {
            // Either value is null when absent from the query and is passed on unchanged.
            String authProjectId = uri.getQueryParameter("projectId");
            String authJumpProjectId = uri.getQueryParameter("excludeProjectId");
            // Both branches cast context to Activity, so this action must be called with an
            // Activity; any other Context throws ClassCastException.
            UserSystem.goToIdentityAuthActivity((Activity) context, authProjectId, authJumpProjectId);
        } else if (URI_PATH_USER_LOGIN.equals(path)) {
            NewUserSystem.goToLoginActivity((Activity) context);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
