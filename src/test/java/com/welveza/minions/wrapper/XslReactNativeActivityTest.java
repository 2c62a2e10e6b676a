package com.welveza.minions.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.reactnative.XSLUserInfoPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.obleren.kit.webview.RNCWebViewPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The React Native host as far as it runs on the JVM: the screen that NewUserSystem opens creates
 * its fragment and the host with the bundle, route and packages it was given. Starting the screen
 * builds React Native's instance manager, which loads React Native's native libraries (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class XslReactNativeActivityTest {
    @Test
    public void loginScreenOfNewUserSystemCreatesTheHostWithItsBundleRouteAndPackages() throws Exception {
        UserCenterStandIn.get();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserSystem.goToLoginActivity(from);
        Intent login = shadowOf(from).getNextStartedActivity();

        XslReactNativeActivity activity = Robolectric.buildActivity(XslReactNativeActivity.class, login).create().get();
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
        assertFalse(host.getUseDeveloperSupport());
        // the main package first, then the ones NewUserSystem initialised for the screen
        List<ReactPackage> packages = host.getPackages();
        assertEquals(3, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.get(1) instanceof XSLUserInfoPackage);
        assertTrue(packages.get(2) instanceof RNCWebViewPackage);
    }

    @Test
    public void screenRecreatedFromItsSavedStateKeepsOneReactFragment() throws Exception {
        UserCenterStandIn.get();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserSystem.goToLoginActivity(from);
        Intent login = shadowOf(from).getNextStartedActivity();
        ActivityController<XslReactNativeActivity> turned = Robolectric.buildActivity(XslReactNativeActivity.class, login).create();
        turned.get().getSupportFragmentManager().executePendingTransactions();
        Bundle state = new Bundle();
        turned.saveInstanceState(state);

        // the device is turned: the screen is created again from the state it saved
        XslReactNativeActivity again = Robolectric.buildActivity(XslReactNativeActivity.class, login).create(state).get();
        again.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = again.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertSame(fragments.get(0), again.getReactFragment());
    }
}
