/*
 * Registers XslAuthModule and the imported UserAuthAndroidModule with React Native through
 * LazyReactPackage. Each ModuleSpec carries a Provider, so a module object is only built when the
 * bridge asks for it, and each one is bound to the ReactApplicationContext passed in here. No
 * JavaScript modules are contributed.
 */
package com.drarorel.usercenter.reactnative;

import com.drarorel.usercenter.module.UserAuthAndroidModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class UserAuthPackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(
                        XslAuthModule.class,
                        new Provider<NativeModule>() {

                            @Override
                            public NativeModule get() {
                                return new XslAuthModule(reactContext);
                            }
                        }),
                ModuleSpec.nativeModuleSpec(
                        UserAuthAndroidModule.class,
                        new Provider<NativeModule>() {

                            @Override
                            public NativeModule get() {
                                return new UserAuthAndroidModule(reactContext);
                            }
                        })
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata is looked up by reflection on this package class rather than written out
        // by hand.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }
}
