/*
 * A FlutterBoost container fragment that tells FlutterBoost which Flutter route to open and with
 * which parameters. Both are read from its fragment arguments, which are the extras set by
 * NewBoostFlutterActivity. Back presses are not handled natively; they are sent to the Dart side
 * through XSLCloudAcadePlugin.
 */
package com.obleren.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.idlefish.flutterboost.FlutterBoostUtils;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.obleren.DataUtils;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.TransparencyMode;

import java.util.Map;

public class NewCloudAcadeFragment extends FlutterBoostFragment {

    private static final String ENGINE_ID = "cloud_engine";
    private FlutterView flutterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the FlutterView found inside the view tree built by the superclass.
        flutterView = FlutterBoostUtils.findFlutterView(super.onCreateView(inflater, container, savedInstanceState));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Builder for a fragment of this class backed by a new engine and rendered opaque.
     */
    public static FlutterFragment.NewEngineFragmentBuilder withNewEngine() {
        return new FlutterFragment.NewEngineFragmentBuilder(NewCloudAcadeFragment.class).transparencyMode(TransparencyMode.opaque);
    }

    // Falls back to the "home" route when no arguments were passed
    @Override
    public String getUrl() {
        Bundle arguments = this.getArguments();
        if (!arguments.isEmpty()) {
            return arguments.getString("url");
        } else {
            return "home";
        }
    }

    /**
     * Trace: non-empty arguments with url "detail" give a map of every argument. Empty arguments
     * make getUrl return "home", so a map is built from the empty bundle. Arguments with url
     * "home", or with no url key at all, give null.
     */
    @Override
    public Map<String, Object> getUrlParams() {
        if(getUrl() != null && !getUrl().equals("home")) {
            return DataUtils.bundleToMap(getArguments());
        }
        if (getArguments().isEmpty()) {
            return DataUtils.bundleToMap(getArguments());
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The plugin instance registered on this fragment's engine receives "goBack" with no
        // arguments and no result callback, which leaves navigation to the Flutter code.
        XSLCloudAcadePlugin xslCloudAcadePlugin = (XSLCloudAcadePlugin) getFlutterEngine().getPlugins().get(XSLCloudAcadePlugin.class);
        xslCloudAcadePlugin.invokeMethod("goBack", null, null);
    }
}
