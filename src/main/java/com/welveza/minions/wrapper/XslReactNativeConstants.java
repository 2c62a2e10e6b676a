/*
 * Bundle argument keys that XslReactNativeFragment.newInstance writes and onCreate reads for the
 * component name, the bundle file name and the launch options.
 */
package com.welveza.minions.wrapper;

public class XslReactNativeConstants {

    public static final String KEY_REACT_NATIVE_COMPONENT = "REACT_NATIVE_COMPONENT";

    public static final String KEY_REACT_NATIVE_MODULE = "REACT_NATIVE_MODULE";
    public static final String KEY_REACT_NATIVE_LAUNCH_OPTIONS = "REACT_NATIVE_LAUNCH_OPTIONS";
}
