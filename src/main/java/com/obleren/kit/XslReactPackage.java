/*
 * Registers the app's native modules with React Native through a lazy package, where each module
 * is listed as a class plus a Provider and an instance is built only when its provider is called.
 * All twelve providers close over the same ReactApplicationContext passed to getNativeModules.
 * Module metadata comes from a reflection lookup rather than from instances, and the package
 * contributes no JavaScript modules.
 */
package com.obleren.kit;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.obleren.kit.modules.XSLRNNavigationModule;
import com.obleren.kit.modules.XSLRNToastModule;
import com.obleren.kit.modules.XSLRNUserStatusModule;
import com.obleren.kit.modules.XSLVideoPlayModule;
import com.obleren.kit.modules.XslRNWebViewModule;
import com.obleren.kit.modules.XslRnAlertModule;
import com.obleren.kit.modules.XslRnAnalyticsModule;
import com.obleren.kit.modules.XslRnEventModule;
import com.obleren.kit.modules.XslRnHttpHeaderModule;
import com.obleren.kit.modules.XslRnImageModule;
import com.obleren.kit.modules.XslRnTabBarModule;
import com.obleren.kit.modules.XslRnVideoModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class XslReactPackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list in the order shown, so adding a module means
        // adding another ModuleSpec entry whose class matches the instance its provider returns.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(
                        XslRnImageModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                // Each get() builds a new instance, so constructor side effects
                                // happen only at that point.
                                return new XslRnImageModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XSLRNUserStatusModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                // This module's constructor registers login and logout broadcast
                                // receivers, so those receivers exist only once React asks for the
                                // module.
                                return new XSLRNUserStatusModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnHttpHeaderModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnHttpHeaderModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnTabBarModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnTabBarModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnAnalyticsModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnAnalyticsModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnEventModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnEventModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnVideoModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnVideoModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XSLVideoPlayModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XSLVideoPlayModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XSLRNToastModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                // The toast module posts its own work to the UI queue thread, so
                                // no thread handling is needed when creating it here.
                                return new XSLRNToastModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRNWebViewModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                // The web view module starts its activity from the context passed
                                // here, which is why it sets FLAG_ACTIVITY_NEW_TASK.
                                return new XslRNWebViewModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XslRnAlertModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new XslRnAlertModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        XSLRNNavigationModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                // The navigation module looks up the current activity on every
                                // call instead of keeping one, so creating it here needs no
                                // activity to exist.
                                return new XSLRNNavigationModule(reactContext);
                            }
                        })
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module info is looked up by reflection instead of being built here from the list above.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

    /**
     * Returns an empty list, so this package adds no JavaScript modules.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }
}
