/* STAND-IN for flutter_boost (a Flutter pub package, not served by any Maven registry): only the members this app calls; no Dart runs. */
package com.idlefish.flutterboost;

import java.util.Map;

/** A page to open: its name and arguments. */
public class FlutterBoostRouteOptions {
    private final String pageName;
    private final Map<String, Object> arguments;

    public FlutterBoostRouteOptions(String pageName, Map<String, Object> arguments) {
        this.pageName = pageName;
        this.arguments = arguments;
    }

    public String pageName() {
        return pageName;
    }

    public Map<String, Object> arguments() {
        return arguments;
    }
}
