/*
 * Hosts a React Native app inside a Fragment. onCreate reads the entrance, bundle file name and
 * launch options from the arguments. It then takes the host cached by XSLBundleCacheManager, or
 * builds one from XslReactNativeInitializer's global settings, and onCreateView likewise returns
 * the cached root view or starts a new one. The fragment forwards pause, resume, destroy and
 * activity results to the host's ReactInstanceManager and reports lifecycle events to the
 * analytics helper. It tears down only what it created itself; cached hosts and views stay running
 * for reuse.
 */
package com.welveza.minions.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

import java.util.List;

public class XslReactNativeFragment extends Fragment {

    private XslReactNativeHost mHost;
    private String entrance;
    private String bundleFileName;
    private Bundle launchOptions;
    /**
     * True only when onCreate built the host, so onDestroy destroys only that one.
     */
    private boolean mOwnsHost;
    /**
     * Set only when onCreateView started the view; a cached view leaves this null and is never
     * unmounted by this fragment.
     */
    private ReactRootView mOwnRootView;

    public XslReactNativeHost getReactHost() {
        return mHost;
    }

    /**
     * The values go into the fragment's arguments Bundle, so they survive the framework recreating
     * the fragment.
     */
    public static XslReactNativeFragment newInstance(String entrance, String bundleFileName, Bundle launchOptions) {
        XslReactNativeFragment fragment = new XslReactNativeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(XslReactNativeConstants.KEY_REACT_NATIVE_COMPONENT, entrance);
        bundle.putString(XslReactNativeConstants.KEY_REACT_NATIVE_MODULE, bundleFileName);
        bundle.putBundle(XslReactNativeConstants.KEY_REACT_NATIVE_LAUNCH_OPTIONS, launchOptions);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overwrites XslReactNativeInitializer's global state before building the fragment. These
     * settings take effect only if onCreate builds a new host, not when a cached one exists.
     */
    public static XslReactNativeFragment newInstance(String entrance, String bundleFileName, Bundle launchOptions, List<ReactPackage> customPackages, boolean userDeveloperSupport) {
        XslReactNativeInitializer.init(userDeveloperSupport, customPackages);
        return newInstance(entrance, bundleFileName, launchOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped when there is no host or manager to forward the result to.
        if (mHost != null && mHost.getReactInstanceManager() != null) {
            mHost.getReactInstanceManager().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each required argument is checked through Assertions; launch options may be null.
        Assertions.assertNotNull(bundle, "intent not set, please set intent params");
        entrance = bundle.getString(XslReactNativeConstants.KEY_REACT_NATIVE_COMPONENT);
        Assertions.assertNotNull(entrance, "entrance component not set, please use KEY_REACT_NATIVE_COMPONENT");
        bundleFileName = bundle.getString(XslReactNativeConstants.KEY_REACT_NATIVE_MODULE);
        Assertions.assertNotNull(bundleFileName, "bundleFileName not set, please use KEY_REACT_NATIVE_MODULE");
        launchOptions = bundle.getBundle(XslReactNativeConstants.KEY_REACT_NATIVE_LAUNCH_OPTIONS);

        // A host cached for the same entrance is shared, in which case bundleFileName is not used.
        mHost = XSLBundleCacheManager.getInstance().getHost(entrance);
        if (mHost == null) {
            mHost = new XslReactNativeHost(getActivity().getApplication(), XslReactNativeInitializer.useDeveloperSupport(), bundleFileName, XslReactNativeInitializer.customPackages());
            mOwnsHost = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReactRootView reactRootView = XSLBundleCacheManager.getInstance().getRootView(entrance);
        // Without a cached view, a new one is started on the shared or owned host's manager, with
        // entrance as the component name and launchOptions as initial props.
        if (reactRootView == null) {//init getRootView then add this screen
            Log.d(XSLBundleCacheManager.TAG, "rootview is null,start init " + System.currentTimeMillis());

            reactRootView = new ReactRootView(getContext());
            reactRootView.startReactApplication(mHost.getReactInstanceManager(), entrance, launchOptions);
            mOwnRootView = reactRootView;

            Log.d(XSLBundleCacheManager.TAG, "init finished " + System.currentTimeMillis());
        }
        return reactRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mHost is set in onCreate, so pause, resume and destroy rely on onCreate having run.
        mHost.getReactInstanceManager().onHostPause(getActivity());
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent activity must implement DefaultHardwareBackBtnHandler because the manager
        // receives it as the back-button handler on resume.
        Assertions.assertCondition(getActivity() instanceof DefaultHardwareBackBtnHandler, "the parent activity must implement DefaultHardwareBackBtnHandler");
        mHost.getReactInstanceManager().onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unmounts only a view this fragment started; cached views stay mounted for reuse.
        if (mOwnRootView != null) {
            mOwnRootView.unmountReactApplication();
            mOwnRootView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is told the host is destroyed in every case, but is itself destroyed only
        // when this fragment owns the host.
        mHost.getReactInstanceManager().onHostDestroy(getActivity());
        if (mOwnsHost) {
            mHost.getReactInstanceManager().destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
