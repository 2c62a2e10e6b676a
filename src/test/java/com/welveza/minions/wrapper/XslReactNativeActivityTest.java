package com.welveza.minions.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactPackage;
import com.obleren.kit.webview.RNCWebViewPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** The React Native host activity shows the fragment with the bundle and packages it was given. */
@RunWith(RobolectricTestRunner.class)
public class XslReactNativeActivityTest {
    @Test
    public void hostsTheGivenBundleWithTheInitializedPackages() {
        ReactPackage web = new RNCWebViewPackage();
        XslReactNativeInitializer.init(false, Collections.singletonList(web));
        Bundle options = new Bundle();
        options.putString("initialRouterName", "Login");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XslReactNativeActivity.class)
                .putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser")
                .putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle")
                .putExtra("REACT_NATIVE_LAUNCH_OPTIONS", options);

        ActivityController<XslReactNativeActivity> controller = Robolectric.buildActivity(XslReactNativeActivity.class, intent).create();
        XslReactNativeActivity activity = controller.get();
        activity.getSupportFragmentManager().executePendingTransactions();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        XslReactNativeFragment fragment = (XslReactNativeFragment) fragments.get(0);
        assertSame(fragment, activity.getReactFragment());
        Bundle args = fragment.getArguments();
        assertEquals("RNXSLUser", args.getString(XslReactNativeConstants.KEY_REACT_NATIVE_COMPONENT));
        assertEquals("Login", args.getBundle(XslReactNativeConstants.KEY_REACT_NATIVE_LAUNCH_OPTIONS).getString("initialRouterName"));
        XslReactNativeHost host = fragment.getReactHost();
        assertEquals("usercenter.android.bundle", host.getBundleAssetName());
        // the main package first, then the ones the caller initialised
        assertSame(web, host.getPackages().get(1));
    }
}
