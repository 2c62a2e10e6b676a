/* STAND-IN for the Flutter engine's Java embedding (not served by any registry): only the members this app calls; no Dart runs. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The activity an engine is shown in. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
