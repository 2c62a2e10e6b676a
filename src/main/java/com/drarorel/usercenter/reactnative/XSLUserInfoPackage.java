/*
 * Gives React Native the XSLUserInfoModule and XSLUserNavigationModule, each built lazily by a
 * Provider on the given context, and then adds every module spec that the XslReactPackage parent
 * supplies. Module metadata comes from reflection and no JavaScript modules are declared.
 */
package com.drarorel.usercenter.reactnative;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.obleren.kit.XslReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class XSLUserInfoPackage extends XslReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(ReactApplicationContext reactContext) {
        // The fixed-size list from Arrays.asList is copied into an ArrayList because addAll on it
        // would throw UnsupportedOperationException; this package's own modules stay ahead of the
        // parent's in the result.
        ArrayList<ModuleSpec> moduleSpecs = new ArrayList<>(
                Arrays.asList(
                        ModuleSpec.nativeModuleSpec(
                                XSLUserInfoModule.class,
                                new Provider() {

                                    @Override
                                    public NativeModule get() {
                                        return new XSLUserInfoModule(reactContext);
                                    }
                                }
                        ),
                        ModuleSpec.nativeModuleSpec(
                                XSLUserNavigationModule.class,
                                new Provider() {

                                    @Override
                                    public NativeModule get() {
                                        return new XSLUserNavigationModule(reactContext);
                                    }
                                }
                        )
                )
        );
        moduleSpecs.addAll(super.getNativeModules(reactContext));
        return moduleSpecs;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }



    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }
}
