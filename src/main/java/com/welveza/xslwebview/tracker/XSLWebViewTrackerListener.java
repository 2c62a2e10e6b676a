/*
 * Receives each tracker event name with its parameters; values may be strings or boxed numbers.
 */
package com.welveza.xslwebview.tracker;

import java.util.Map;

public interface XSLWebViewTrackerListener {
    void trackEvent(String event , Map<String ,?> params);
}
