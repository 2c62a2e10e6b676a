/*
 * A ReactNativeHost whose developer-support flag, bundle asset name and package list are fixed
 * when it is built. The package list starts with MainReactPackage, configured so Fresco decodes
 * images as RGB_565 with downsampling, followed by the caller's packages in order.
 */
package com.welveza.minions.wrapper;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

public class XslReactNativeHost extends ReactNativeHost {

    private final boolean useDeveloperSupport;
    private final String bundle;
    private final List<ReactPackage> packages=new ArrayList<>();

    /**
     * Package-private, so only this package builds hosts; customPackages must be non-null because
     * addAll reads all of its elements.
     */
    XslReactNativeHost(Application application, boolean useDeveloperSupport, String bundle, List<ReactPackage> customPackages) {
        super(application);
        this.useDeveloperSupport = useDeveloperSupport;
        this.bundle = bundle;

        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving image memory but
        // dropping alpha.
        MainPackageConfig mainPackageConfig = new MainPackageConfig.Builder()
                .setFrescoConfig(
                        ImagePipelineConfig.newBuilder(application)
                                .setBitmapsConfig(Bitmap.Config.RGB_565)
                                .setDownsampleEnabled(true)
                                .build())
                .build();
        packages.add(new MainReactPackage(mainPackageConfig));
        packages.addAll(customPackages);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return useDeveloperSupport;
    }

    @Override
    public String getBundleAssetName() {
        // Returned as the asset name ReactNativeHost uses for the JS bundle packed into the app.
        return bundle;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return packages;
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return super.getReactInstanceManager();
    }
}
