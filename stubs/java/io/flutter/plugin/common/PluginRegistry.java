/* STAND-IN for the Flutter engine's Java embedding (not served by any registry): only the members this app calls; no Dart runs. */
package io.flutter.plugin.common;

/** The old plugin registry; only its Registrar type is named by the app. */
public interface PluginRegistry {
    interface Registrar {
    }
}
