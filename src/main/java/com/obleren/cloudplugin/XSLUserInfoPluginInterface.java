/*
 * Supplies the user header map that XSLUserInfoPlugin returns to Flutter.
 */
package com.obleren.cloudplugin;

import java.util.Map;

public interface XSLUserInfoPluginInterface {
    public Map<String, String> getUserHeader();
}
