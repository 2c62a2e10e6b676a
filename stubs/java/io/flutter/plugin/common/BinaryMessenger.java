/* STAND-IN for the Flutter engine's Java embedding (not served by any registry): only the members this app calls; no Dart runs. */
package io.flutter.plugin.common;

/** Where method channels are opened; the engine's DartExecutor is one. */
public interface BinaryMessenger {
}
