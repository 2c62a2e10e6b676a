/*
 * Keeps one React Native host and one started root view per entrance name in a process-wide
 * singleton, so a screen can reuse an app that is already running. init builds the host if needed,
 * starts a ReactRootView with the entrance as its component, and caches both.
 * XslReactNativeFragment reads this cache through getHost and getRootView before creating its own.
 * Calling init also overwrites the global settings in XslReactNativeInitializer.
 */
package com.welveza.minions.wrapper;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class XSLBundleCacheManager {

    public static final String TAG = "XSLBundleCacheManager";

    /**
     * Both maps are keyed by entrance; an entry in rootViews always has a matching host, since
     * init stores the host first.
     */
    private HashMap<String, ReactRootView> rootViews = new HashMap<>();
    private HashMap<String, XslReactNativeHost> hosts = new HashMap<>();

    public static final int REQUEST_OVERLAY_PERMISSION_CODE = 1111;

    public static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";


    /**
     * The holder class is initialised on the first getInstance call, which the JVM does once,
     * giving a lazy singleton.
     */
    private static class InstanceHolder {
        public static XSLBundleCacheManager INSTANCE = new XSLBundleCacheManager();
    }

    public static XSLBundleCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Returns null when no view was cached for the entrance.
     */
    public ReactRootView getRootView(String entrance) {
        if (rootViews.containsKey(entrance)) {
            return rootViews.get(entrance);
        }
        return null;
    }

    public XslReactNativeHost getHost(String entrance) {
        if (hosts.containsKey(entrance)) {
            return hosts.get(entrance);
        }
        return null;
    }


    /**
     * 按js的entrance创建并缓存reactRootView，已存在则直接返回
     */
    public void init(Activity activity, String entrance, String moduleName, Bundle launchOptions, List<ReactPackage> customPackages, boolean useDeveloperSupport) {
        // Repeated init calls for the same entrance return here and ignore the new arguments.
        if (getRootView(entrance) != null) {
            return;//already exist rootView
        }

        if (getHost(entrance) == null) {
            // A null package list is replaced by an empty one before it reaches the host, whose
            // constructor adds every element.
            XslReactNativeInitializer.init(useDeveloperSupport, customPackages == null ? Collections.<ReactPackage>emptyList() : customPackages);
            XslReactNativeHost host = new XslReactNativeHost(activity.getApplication(), XslReactNativeInitializer.useDeveloperSupport(), moduleName, XslReactNativeInitializer.customPackages());
            hosts.put(entrance, host);
        }

        ReactRootView reactRootView = new ReactRootView(activity.getApplicationContext());
        // Starts the app on the application context, not the activity, with entrance as the
        // registered component name; launchOptions reach it as initial props.
        reactRootView.startReactApplication(hosts.get(entrance).getReactInstanceManager(), entrance, launchOptions);

        rootViews.put(entrance, reactRootView);

    }


}
