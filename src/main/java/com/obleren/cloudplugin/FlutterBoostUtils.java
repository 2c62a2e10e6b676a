/*
 * Registers the app's Flutter routing and plugins with the FlutterBoost singleton. When a Flutter
 * page is requested, it starts an XSLFlutterBoostActivity on the activity currently in front and
 * passes along the page name and arguments. Each engine the setup callback receives gets one
 * XSLCloudAcadePlugin and one XSLUserInfoPlugin, wired to the host-supplied interfaces.
 */
package com.obleren.cloudplugin;

import android.app.Application;
import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.obleren.views.XSLFlutterBoostActivity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

public class FlutterBoostUtils {

    public static void initFlutterBoost(Application application, XSLCloudAcadePluginInterface xslcapi, XSLUserInfoPluginInterface xsluipi) {

        // The delegate handles route pushes, and the lambda that follows runs for the engine to
        // attach both plugins.
        FlutterBoost.instance().setup(application, new FlutterBoostDelegate() {
            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions options) {
            }

            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                // The cached engine is kept when the activity closes, so later pages reuse it. The
                // page name becomes the route URL, and the arguments become its parameters.
                FlutterBoostActivity.CachedEngineIntentBuilder builder =
                        new FlutterBoostActivity.CachedEngineIntentBuilder(XSLFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .url(options.pageName())
                                .urlParams(options.arguments());
                // The intent is built from, and launched on, the activity that FlutterBoost
                // reports as current.
                Intent intent = builder.build(FlutterBoost.instance().currentActivity());
                FlutterBoost.instance().currentActivity().startActivity(intent);
            }
        }, engine -> {

            XSLCloudAcadePlugin cloudAcadePlugin = new XSLCloudAcadePlugin(xslcapi);
            engine.getPlugins().add(cloudAcadePlugin);

            XSLUserInfoPlugin userInfoPlugin = new XSLUserInfoPlugin(xsluipi);
            engine.getPlugins().add(userInfoPlugin);

        });

    }
}
