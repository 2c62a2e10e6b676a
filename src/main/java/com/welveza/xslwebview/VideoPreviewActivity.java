package com.welveza.xslwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoPreviewActivity is a demo activity, if this activity is not fit for your app,
 * u can build your own activity using similar code in this class.
 */
public class VideoPreviewActivity extends FragmentActivity {

    private XSLWebViewInterface xslWebViewEngine;
    private String URL;

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get webview instance
        xslWebViewEngine = XSLWebViewEngine.create(this);
        View rootView = xslWebViewEngine.getXSLWebView();
        setContentView(rootView);
        xslWebViewEngine.appendFeatureList("medclips|validate");
        //Parse url
        String url = getIntent().getStringExtra("url");
        if (url != null || !"".equals(url)) {
            URL = url;
        }
        //Inject your js interface plugins you need
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        //all your custom plugins are supposed to be added into plugins here.
        XSLWebViewPlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLWebViewPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);
        plugins.add(imagePlugin);
        plugins.add(videoPlugin);
        if (Build.VERSION.SDK_INT >= 19) {
            //The debug toggle only affect android 4.4+
            xslWebViewEngine.getWebView().setWebContentsDebuggingEnabled(true);
        }
        xslWebViewEngine.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        xslWebViewEngine.enablePlugins(plugins);
        //start loading url
        xslWebViewEngine.loadUrl(URL);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        xslWebViewEngine.callJsMethod("onResume", "");
    }

    @Override
    protected void onDestroy() {
        xslWebViewEngine.destroy();
        super.onDestroy();
    }
}
