/*
 * Contract for a plugin that acts on a map, then reports through the listener.
 */
package com.welveza.ralphlib.plugin;

import java.util.Map;

public interface onRalphPlugin {
    void doAction(final Map<String, Object> map, final onPluginCompleteListener onPluginCompleteListener);
}
