/* STAND-IN for the Flutter engine's Java embedding (not served by any registry): only the members this app calls; no Dart runs. */
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/** The surface Flutter draws on; here an empty frame. */
public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
