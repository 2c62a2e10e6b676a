package com.obleren.kit.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the React Native web view package (npm react-native-webview, registered under this
 * local name). The npm package's Android code is partly Kotlin, which this build doesn't compile,
 * and the JS bundles that would use the web view aren't in the project: this package registers no
 * modules or views, so the screens that add it start.
 */
public class RNCWebViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
