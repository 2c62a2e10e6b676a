package com.drarorel.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarorel.usercenter.reactnative.XSLUserInfoPackage;
import com.obleren.kit.XslReactPackage;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The React Native user and revenue screens open in the host activity with their bundle. */
@RunWith(RobolectricTestRunner.class)
public class NewUserSystemScreensTest {

    @Test
    public void loginAndRevenueOpenTheHostWithTheirBundleRouteAndModules() throws Exception {
        UserCenterStandIn.get();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        NewUserSystem.goToLoginActivity(from);
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(XslReactNativeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("RNXSLUser", login.getStringExtra("REACT_NATIVE_COMPONENT"));
        assertEquals("usercenter.android.bundle", login.getStringExtra("REACT_NATIVE_MODULE"));
        Bundle options = login.getBundleExtra("REACT_NATIVE_LAUNCH_OPTIONS");
        assertEquals("Login", options.getString("initialRouterName"));
        assertTrue(XslReactNativeInitializer.customPackages().get(0) instanceof XSLUserInfoPackage);

        NewUserSystem.goToRevenueBalanceDetail(from, "order-9");
        Intent revenue = shadowOf(from).getNextStartedActivity();
        assertEquals(XslReactNativeActivity.class.getName(), revenue.getComponent().getClassName());
        assertEquals("XSLUserRevenue", revenue.getStringExtra("REACT_NATIVE_COMPONENT"));
        assertEquals("revenue.android.bundle", revenue.getStringExtra("REACT_NATIVE_MODULE"));
        Bundle revenueOptions = revenue.getBundleExtra("REACT_NATIVE_LAUNCH_OPTIONS");
        assertEquals("BalanceDetailView", revenueOptions.getString("initialRouterName"));
        assertEquals("order-9", revenueOptions.getString("orderNo"));
        assertTrue(XslReactNativeInitializer.customPackages().get(0) instanceof XslReactPackage);
    }
}
