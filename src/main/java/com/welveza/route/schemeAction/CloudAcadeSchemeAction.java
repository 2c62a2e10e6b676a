/*
 * Handles scheme URIs whose host is cloudAcademy. For the /open path it takes the url query
 * parameter and asks the Flutter side to navigate there as a root page, through the
 * XSLCloudAcadePlugin registered on the shared FlutterBoost engine.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.idlefish.flutterboost.FlutterBoost;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.xDesign.scheme.SchemeAction;

import java.util.HashMap;
import java.util.Map;

public class CloudAcadeSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "cloudAcademy";
    public static final String URI_PATH_OPEN = "/open";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        if (URI_PATH_OPEN.equals(path)) {
            // getQueryParameter gives null when the query has no url, and that null is passed on
            // as is.
            String url = uri.getQueryParameter("url");

            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("isRoot", true);

            // The plugin is looked up on the running FlutterBoost engine, so the engine must
            // already be started with this plugin registered.
            XSLCloudAcadePlugin plugin = (XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class);
            plugin.invokeMethod("flutter_navigator", params, null);

        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
