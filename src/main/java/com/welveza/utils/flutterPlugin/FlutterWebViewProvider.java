/*
 * Subclasses FileProvider without adding anything, giving the app a separate provider class.
 */
package com.welveza.utils.flutterPlugin;

import androidx.core.content.FileProvider;

public class FlutterWebViewProvider extends FileProvider {
}
