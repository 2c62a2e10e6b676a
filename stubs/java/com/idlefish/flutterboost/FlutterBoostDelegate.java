/* STAND-IN for flutter_boost (a Flutter pub package, not served by any Maven registry): only the members this app calls; no Dart runs. */
package com.idlefish.flutterboost;

/** The app's answer to Dart's requests to open a page. */
public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
