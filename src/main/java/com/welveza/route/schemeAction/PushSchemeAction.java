/*
 * Handles scheme URIs with host push on two paths. /badge sets the launcher badge count from the
 * count query parameter through BadgeUtils. /click rebuilds a push payload from the query
 * parameters and hands it to PushNavigation, so a tapped link takes the same route as a received
 * push message.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.welveza.push.BadgeUtils;
import com.welveza.push.PushNavigation;
import com.welveza.push.model.PushMessage;
import com.obleren.xDesign.scheme.SchemeAction;

import java.util.Set;

public class PushSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "push";
    public static final String URI_PATH_BADGE = "/badge";
    public static final String URI_PATH_CLICK = "/click";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        if (URI_PATH_BADGE.equals(path)) {
            String strCount = uri.getQueryParameter("count");
            int count;
            try {
                // If count is missing or not a number, such as count=abc, parseInt throws and the
                // badge update is skipped; count=5 sets the badge to 5.
                count = Integer.parseInt(strCount);
            } catch (NumberFormatException e) {
                return;
            }
            BadgeUtils.setHWBadgeNum(context, count);
        } else if (URI_PATH_CLICK.equals(path)) {
            JsonObject contentJsonObject = new JsonObject();
            Set<String> paramNames = uri.getQueryParameterNames();
            // Every query parameter becomes a string property of one JSON object, so ?type=1&id=7
            // gives {"type":"1","id":"7"}. For a repeated name, getQueryParameter keeps only the
            // first value.
            for (String paramName : paramNames) {
                String paramValue = uri.getQueryParameter(paramName);
                contentJsonObject.addProperty(paramName, paramValue);
            }

            PushMessage message = new PushMessage();
            // The message carries only this JSON string as its content, and PushNavigation decides
            // the destination from it.
            message.setContent(contentJsonObject.toString());
            PushNavigation.doNavigation(context, message);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
