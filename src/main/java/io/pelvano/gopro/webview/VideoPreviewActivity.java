/*
 * Full-screen activity that hosts the XSL engine to preview the address passed in the "url" extra.
 * It registers the course-recorder, image and video plugins but no navigation plugin. Compared
 * with the page container, it uses a shorter feature list, enables WebView remote debugging for
 * debuggable builds on KitKat and later, and turns off the HTTP cache so pages are fetched from
 * the network. The engine is created in onCreate, sent an onResume script call on resume and
 * destroyed in onDestroy.
 */
package io.pelvano.gopro.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * web页面容器，用于视频预览
 */

public class VideoPreviewActivity extends FragmentActivity{

    /**
     * Stays null when the extra is missing or empty, and then nothing is loaded.
     */
    private String URL;
    private XSLWebViewInterface xslWebViewEngine;
    public static void go(Context activity,String url) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("url",url);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xslWebViewEngine = XSLWebViewEngine.create(this);
        setContentView(xslWebViewEngine.getXSLWebView());
        xslWebViewEngine.appendFeatureList("medclips|validate");


        String url = getIntent().getStringExtra("url");
        if (url != null && !"".equals(url)) {
            URL = url;
        }


        List<XSLWebViewPlugin> pluginList = new ArrayList<>();

        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);

        pluginList.add(new XSLCourseRecorderPlugin(xslWebViewEngine));
        pluginList.add(imagePlugin);
        pluginList.add(videoPlugin);

        // setWebContentsDebuggingEnabled exists only from KitKat on, hence the version check; the
        // flag test limits it to debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            xslWebViewEngine.getWebView();
            // This static setting applies to every WebView in the process, not only to this
            // engine's.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Set before loadUrl, so the first load already bypasses the cache.
        xslWebViewEngine.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        xslWebViewEngine.enablePlugins(pluginList);
        if (URL != null) {
            xslWebViewEngine.loadUrl(URL);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Calls the page function named onResume with an empty argument on every resume, including
        // the first.
        xslWebViewEngine.callJsMethod("onResume","");
    }

    @Override
    protected void onDestroy() {
        xslWebViewEngine.destroy();
        super.onDestroy();
    }

}
