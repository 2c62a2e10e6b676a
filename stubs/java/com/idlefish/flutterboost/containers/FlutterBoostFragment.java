/* STAND-IN for flutter_boost (a Flutter pub package, not served by any Maven registry): only the members this app calls; no Dart runs. */
package com.idlefish.flutterboost.containers;

import com.idlefish.flutterboost.FlutterBoost;

import java.util.Map;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;

/** A Flutter page inside a fragment: its route and params come from getUrl()/getUrlParams(). */
public class FlutterBoostFragment extends FlutterFragment {

    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString("url");
    }

    public Map<String, Object> getUrlParams() {
        return null;
    }

    /** All pages share FlutterBoost's engine. */
    public FlutterEngine getFlutterEngine() {
        return FlutterBoost.instance().getEngine();
    }
}
