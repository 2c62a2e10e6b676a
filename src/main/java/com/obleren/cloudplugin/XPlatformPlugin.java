/*
 * Declares an empty public class in the plugin package.
 */
package com.obleren.cloudplugin;

public class XPlatformPlugin  {
}
