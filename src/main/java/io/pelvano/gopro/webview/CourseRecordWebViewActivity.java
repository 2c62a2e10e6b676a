/*
 * Hosts an XSL web view engine as the whole screen of an activity and loads the address passed in
 * the "url" extra. When the navigation plugin asks for a new view, it opens another instance of
 * this same activity, so pages can stack several levels deep; a close request finishes only the
 * current one. The engine is created first in onCreate, then plugins are registered and the page
 * is loaded. It is sent an onResume script call on every resume and destroyed in onDestroy.
 */
package io.pelvano.gopro.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * web页面容器，提供对多层级访问能力
 */

public class CourseRecordWebViewActivity extends FragmentActivity{

    /**
     * Stays null when the extra is missing or empty, and then onCreate loads nothing.
     */
    private String URL;
    private XSLWebViewInterface xslWebViewEngine;
    public static void go(Context activity,String url) {
        Intent intent = new Intent(activity, CourseRecordWebViewActivity.class);
        intent.putExtra("url",url);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xslWebViewEngine = XSLWebViewEngine.create(this);
        setContentView(xslWebViewEngine.getXSLWebView());
        // Several feature names are passed together as one pipe-separated string.
        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo|mobileVideoRecorder");


        String url = getIntent().getStringExtra("url");
        // An empty string is treated the same as a missing extra.
        if (url != null && !"".equals(url)) {
            URL = url;
        }


        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        XSLNavigationPlugin navigationPlugin = new XSLNavigationPlugin(xslWebViewEngine){

            @Override
            public void closeCurrentWebView() {
                CourseRecordWebViewActivity.this.finish();
            }
            @Override
            public void openNewWebView(String tagId, String data) {
                // Expects data to be a JSON object with a string "url" member, such as
                // {"url":"..."}; nothing here catches a parse error or a missing member.
                String url = new JsonParser().parse(data).getAsJsonObject().get("url").getAsString();
                // Each request pushes one more instance on top of the current one, and
                // closeCurrentWebView pops only the top instance.
                CourseRecordWebViewActivity.go(CourseRecordWebViewActivity.this, url);
            }
        };

        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);

        pluginList.add(new XSLCourseRecorderPlugin(xslWebViewEngine));
        pluginList.add(navigationPlugin);
        pluginList.add(imagePlugin);
        pluginList.add(videoPlugin);
        // Plugins are registered before loadUrl, so they are already in place for the first load.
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

        // Runs on every resume, including the first one right after onCreate, and calls the page
        // function named onResume with an empty argument.
        xslWebViewEngine.callJsMethod("onResume","");
    }

    @Override
    protected void onDestroy() {
        // The engine is torn down before the superclass finishes destroying the activity.
        xslWebViewEngine.destroy();
        super.onDestroy();
    }

}
