/*
 * Hosts a web page in the engine's view, loads the URL passed as the "url" extra, and turns the
 * page's file inputs into a system file picker. The chrome client keeps the WebView's pending
 * callback in one of two fields and launches the picker. onActivityResult later hands the picked
 * URIs back through that callback and clears it. A URL-override plugin sends pages that ask for
 * the host goLoginPage to the login screen. Back walks the page history before closing the
 * activity.
 */
package com.welveza.xslwebview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.usercenter.UserSystem;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLVideoWebChromeClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonWebViewActivity is a demo activity, if this activity is not fit for your app,
 * u can build your own activity using similar code in this class.
 */
public class CommonWebViewActivity extends FragmentActivity {

    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private XSLWebViewInterface xslWebViewEngine;
    private String url = "https://qa-websdk.example";
    private String backType ="back";//back return close
    /**
     * Pending callbacks from the single-URI chooser hook and from the URI-array hook; at most one
     * pick is served at a time, and each is set back to null once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * The chrome client is built after the engine because it wraps the engine's view, and it is
     * installed before loadUrl so the first page's file inputs already reach the picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get webview instance
        xslWebViewEngine = XSLWebViewEngine.create(this);

        XSLVideoWebChromeClient xslVideoChromeClient = new XSLVideoWebChromeClient(new DefaultWebViewClient (xslWebViewEngine.getXSLWebView())){
            // Single-URI chooser entry point; its callback waits in uploadMessage until
            // onActivityResult answers it.
            public void openFileChooser( ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView the app owns the callback, so the callback must
                // be invoked later, even with null, or the page cannot open another chooser.
                return true;
            }
        };
        xslWebViewEngine.getWebView().setWebChromeClient(xslVideoChromeClient);
        View rootView = xslWebViewEngine.getXSLWebView();
        setContentView(rootView);

        //Parse url
        url = getIntent().getStringExtra("url");
        //Inject your js interface plugins you need
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        //all your custom plugins are supposed to be added into plugins here.
        XSLWebViewPlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                if ("goLoginPage".equalsIgnoreCase(Uri.parse(url).getHost())) {
                    //jump to the login page
                    UserSystem.goToLoginActivity(CommonWebViewActivity.this);
                }
            }
        };
        plugins.add(urlOverridePlugin);
        // Plugins are registered before loadUrl so the first page can already call them.
        xslWebViewEngine.enablePlugins(plugins);

        //start loading url
        xslWebViewEngine.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // backType is "back", so Back first steps through page history and closes the activity
        // only when there is none; "close" closes at once, and any other value ignores Back.
        if (backType.equals("back")) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            }else{
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE)
        {
            // A picker result with no pending callback has nothing to answer and is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // A cancelled pick or an empty Intent yields null, which is still delivered so the
            // page sees the cancel.
            Uri result = data == null || resultCode != RESULT_OK ? null: data.getData();
            // The array callback wins when both are set; only the single-URI path uses result.
            if(uploadMessageAboveL  != null){
                onActivityResultAboveL(requestCode, resultCode, data);
            }else if(uploadMessage != null){
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                || uploadMessageAboveL == null)
            return;

        // Stays null on cancel or missing data, which the WebView takes as no file chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData carries a multiple selection allowed by EXTRA_ALLOW_MULTIPLE, so
                // choosing three files gives a three-element array; a single pick may arrive only
                // as the data URI, handled next.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (results == null && dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
        }

        // Clearing after delivery keeps a later result from reusing a callback that was already
        // answered.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Also stores patientId as an int extra; onCreate here reads only "url".
     */
    public static void start(Context context, String url, int patientId){
        Intent intent = new Intent(context,CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("patientId", patientId);
        context.startActivity(intent);
    }

    public static void start(Context context, String url){
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The engine is destroyed after the activity's own teardown, releasing its view, plugins and
     * bridge.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        xslWebViewEngine.destroy();
    }


    // Opens the system chooser for picking one or more files of any type
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setType("*/*");
        // createChooser lets the user pick which app serves the GET_CONTENT request; the result
        // comes back to onActivityResult under FILE_CHOOSER_RESULT_CODE.
        startActivityForResult(Intent.createChooser(i, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

}
