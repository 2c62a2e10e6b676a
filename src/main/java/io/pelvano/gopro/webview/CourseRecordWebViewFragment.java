/*
 * Embeds the XSL web view engine in a fragment with its title bar hidden and loads the "url"
 * argument. The steps rely on lifecycle order: onAttach stores the host activity, onCreate reads
 * the URL, onCreateView builds a fresh engine, and onViewCreated registers plugins and loads the
 * page. The engine field therefore stays null until onCreateView has run. Hidden-state changes and
 * pauses are passed to the engine as visibility changes. reload, hideWebView and showWebView
 * change the page or its visibility after it is built, and onKeyDown handles back presses by
 * walking web history. Analytics helpers are called from several lifecycle methods.
 */
package io.pelvano.gopro.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseRecordWebViewFragment extends Fragment {

    /**
     * Set in onAttach and used as the context when onCreateView creates the engine.
     */
    private Activity activity;
    /**
     * Replaced in onCreate by the argument value, which is null when the key is absent, so the
     * load check tests both null and empty.
     */
    private String URL = "";
    private XSLWebViewInterface xslWebViewEngine;
    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        // Uses the engine built in onCreateView, which the lifecycle runs before onViewCreated.
        XSLNavigationPlugin navigationPlugin = new XSLNavigationPlugin(xslWebViewEngine) {

            @Override
            public void closeCurrentWebView() {
                CourseRecordWebViewFragment.this.getActivity().finish();
            }

            @Override
            public void openNewWebView(String tagId, String data) {
                try {
                    JSONObject dataJSONObject = new JSONObject(data);
                    String url = dataJSONObject.optString("url");
                    // Here a new-view request opens VideoPreviewActivity, not another page
                    // container; optString gives "" when "url" is missing, and a JSON error is
                    // swallowed, so the request is ignored.
                    VideoPreviewActivity.go(CourseRecordWebViewFragment.this.getContext(), url);
                } catch (Exception e) {
                }
            }
        };

        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);

        pluginList.add(imagePlugin);
        pluginList.add(videoPlugin);
        pluginList.add(navigationPlugin);
        xslWebViewEngine.enablePlugins(pluginList);

        if (URL != null && !"".equals(URL)) {
            xslWebViewEngine.loadUrl(URL);
        }

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        // hidden is true when the fragment is not shown, so the flag is inverted before it is
        // passed as visibility.
        xslWebViewEngine.notifyVisibilityChanged(!hidden);
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is told it is not visible whenever the fragment pauses.
        xslWebViewEngine.notifyVisibilityChanged(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment instance can create its view more than once, so any earlier engine is
        // destroyed before a new one takes its place.
        if (xslWebViewEngine != null) {
            xslWebViewEngine.destroy();
        }
        xslWebViewEngine = XSLWebViewEngine.create(activity);
        XSLWebView xslWebView = (XSLWebView) xslWebViewEngine.getXSLWebView();
        xslWebView.setTitleBarHidden(true);
        xslWebView.setTitleBarRightTheme(1);
        return xslWebViewEngine.getXSLWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; reload can replace it later.
        URL = getArguments().getString("url");
    }

    /**
     * Returns true when the back key was used, either to go back one page in web history or, when
     * there is no history, to finish the host activity; any other key returns false and is left
     * alone.
     */
    public boolean onKeyDown(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the activities, this calls the superclass first and destroys the engine
        // afterwards.
        xslWebViewEngine.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After super.onAttach, getActivity returns the host, which onCreateView later needs.
        activity = getActivity();
    }

    public void reload(String url){
        URL = url;
        // Stores the new address so the field matches the loaded page; unlike onViewCreated, it
        // skips the null and empty check.
        xslWebViewEngine.loadUrl(URL);
    }
    public void hideWebView(){
        // INVISIBLE hides only the inner WebView and keeps its layout space, unlike GONE.
        xslWebViewEngine.getWebView().setVisibility(View.INVISIBLE);
    }
    public void showWebView(){
        xslWebViewEngine.getWebView().setVisibility(View.VISIBLE);
    }
    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
