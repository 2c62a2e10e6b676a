/*
 * Callback that receives the plugin's parameter map once its action finishes.
 */
package com.welveza.ralphlib.plugin;

import java.util.Map;

public interface onPluginCompleteListener {
    void onComplete(Map<String, Object> params);
}
