/* STAND-IN for the Flutter engine's Java embedding (not served by any registry): only the members this app calls; no Dart runs. */
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque, transparent
}
