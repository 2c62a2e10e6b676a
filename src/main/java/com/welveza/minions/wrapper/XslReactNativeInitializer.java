/*
 * Holds the developer-support flag and custom package list in static fields, read later when
 * XslReactNativeFragment or XSLBundleCacheManager builds a host. Each init call overwrites what
 * earlier calls set, process-wide.
 */
package com.welveza.minions.wrapper;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class XslReactNativeInitializer {

    private static boolean useDeveloperSupport;

    /**
     * Empty until init sets a list, so a host built before any init gets only the main package.
     */
    private static List<ReactPackage> customPackages = Collections.emptyList();

    public static boolean useDeveloperSupport() {
        return useDeveloperSupport;
    }

    public static List<ReactPackage> customPackages() {
        return customPackages;
    }

    public static void init(boolean userDeveloperSupport, List<ReactPackage> customPackages) {
        XslReactNativeInitializer.useDeveloperSupport = userDeveloperSupport;
        XslReactNativeInitializer.customPackages = customPackages;
    }

    /**
     * Changes only the flag and keeps any package list set earlier.
     */
    public static void init(boolean userDeveloperSupport) {
        XslReactNativeInitializer.useDeveloperSupport = userDeveloperSupport;
    }
}
