package com.welveza.minions.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Hosts one React Native screen: an XslReactNativeFragment with the component, bundle and launch
 * options of the intent's extras (XslReactNativeConstants). The packages are those that
 * XslReactNativeInitializer last took. Back presses go to React Native first.
 */
public class XslReactNativeActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {
    private static final String FRAGMENT_TAG = "xsl_react_native_fragment";

    private XslReactNativeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        fragment = (XslReactNativeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        container.setId(fragment != null ? fragment.getId() : View.generateViewId());
        setContentView(container);
        if (fragment != null) {
            return;
        }
        Intent intent = getIntent();
        fragment = XslReactNativeFragment.newInstance(
                intent.getStringExtra(XslReactNativeConstants.KEY_REACT_NATIVE_COMPONENT),
                intent.getStringExtra(XslReactNativeConstants.KEY_REACT_NATIVE_MODULE),
                intent.getBundleExtra(XslReactNativeConstants.KEY_REACT_NATIVE_LAUNCH_OPTIONS));
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, FRAGMENT_TAG).commit();
    }

    public XslReactNativeFragment getReactFragment() {
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // native modules start activities from this activity: their results go to React Native
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ReactInstanceManager manager = fragment.getReactHost() == null ? null
                : fragment.getReactHost().getReactInstanceManager();
        if (manager != null) {
            manager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
