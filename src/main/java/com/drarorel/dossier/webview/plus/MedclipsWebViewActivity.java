/*
 * Hosts a web page in an XSL web view and wires native plugins so the page's JavaScript can
 * navigate, share, open the wallet page, route, log in and upload files. onCreate builds the
 * engine around the inner MyChromeClient, registers plugins through initPlugin, loads the "url"
 * extra, and listens for local login, logout and registration broadcasts to push the user's login
 * state into the page. A file upload passes through onShowFileChooser, which keeps the page's
 * callback in uploadMessageAboveL once storage permission is granted and opens a chooser;
 * onActivityResult then answers that callback. finish() returns the launch extras, with the view
 * count incremented, to a caller that supplied a position.
 */
package com.drarorel.dossier.webview.plus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.http.PrivacyHttpClient;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.webview.MedchatInnerScheme;
import com.drarorel.dossier.webview.MedclipsVideoPlugin;
import com.drarorel.dossier.webview.WebViewUtil;
import com.drarorel.dossier.webview.XSLBusinessPlugin;
import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.RxLocalBroadReceiver;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.plugins.XSLWalletPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

/**
 * Reads the extras url, menuType, position, viewCount, action and groupId from its launch intent,
 * as written by the start overloads below.
 */
public class MedclipsWebViewActivity extends FragmentActivity {

    /**
     * Replaced in onCreate by the intent's "url" extra, so this value only holds before onCreate
     * runs.
     */
    private String url = "https://qa-websdk.example";

    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Read by onBackPressed: "back" walks the web history first, "close" finishes at once, and any
     * other value makes the back key do nothing.
     */
    private String backType = "back";
    /**
     * Created in onCreate only if still null, and unsubscribed in onDestroy.
     */
    private CompositeSubscription broadCastSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webChromeClient is a field initializer, so it already exists here even though its
        // declaration sits further down the class.
        xslWebViewEngine = XSLWebViewEngine.create(this, webChromeClient);
        // The client's custom-view handlers return early until it holds the view, so this must
        // precede any fullscreen video.
        webChromeClient.setXslWebView(xslWebViewEngine.getXSLWebView());
        setContentView(xslWebViewEngine.getXSLWebView());
        url = getIntent().getStringExtra("url");
        initPlugin();
        // Defaults to 1 when absent; because initPlugin has already set theme 1, the caller's
        // menuType applied next is the one that sticks.
        int menuType = getIntent().getIntExtra("menuType", 1);
        ((XSLWebView)xslWebViewEngine.getXSLWebView()).setTitleBarRightTheme(menuType);
        // Advertises these features to the page as one "|"-separated list.
        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo|mobileVideoRecorder|user|uploadV2");
        // The lambda's url parameter shadows the field, so this.url passes the current page
        // address alongside the download address.
        xslWebViewEngine.getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            WebViewUtil.download(MedclipsWebViewActivity.this, url, mimetype, this.url);
        });
        xslWebViewEngine.loadUrl(url);
        if (broadCastSubscription == null) {
            broadCastSubscription = new CompositeSubscription();
            // All three broadcast actions share this one subscription, so a single unsubscribe in
            // onDestroy stops all of them.
            broadCastSubscription.add(RxLocalBroadReceiver.fromBroadcast(this,
                    "xsl.usercenter.login.DONE",
                    "com.Aprocotforest.ACTION_LOGIN_OUT",
                    "com.TeldeRex.registcompletion").subscribe(context -> {
                        // Only the login-done action refreshes privacy data; every action then
                        // tells the page whether a user is logged in now.
                        if (context.getIntent().getAction().equals("xsl.usercenter.login.DONE")) {
                            PrivacyHttpClient.updatePrivacyData();
                        }
                        XSLWebViewEngine.notifyUserStatusChanged(MedclipsWebViewActivity.this, UserSystem.hasUserLogin(MedclipsWebViewActivity.this));
                    }
            ));
        }
    }

    /**
     * Must run after the engine exists, since each plugin is bound to it; the anonymous subclasses
     * route page requests to this activity, and enablePlugins activates the whole list at the end.
     */
    private void initPlugin() {
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String uri) {
                Uri androidUri = Uri.parse(uri);
                String host = androidUri.getHost();
                // Matches the host case-insensitively, so any scheme with host "goLoginPage" opens
                // the login screen; all other hosts are ignored.
                if ("goLoginPage".equalsIgnoreCase(host)) {
                    UserSystem.goToLoginActivity(MedclipsWebViewActivity.this);
                }
            }
        };
        XSLWalletPlugin xslWalletPlugin = new XSLWalletPlugin(xslWebViewEngine) {
            @Override
            public void pushXslcoinDetailPage() {
                NewUserSystem.goToXslcoinDetail(MedclipsWebViewActivity.this);
            }
        };
        XSLImagePlugin xslImagePlugin = new XSLImagePlugin(xslWebViewEngine);
        MedclipsVideoPlugin videoPlugin = new MedclipsVideoPlugin(xslWebViewEngine);
        plugins.add(xslImagePlugin);
        plugins.add(videoPlugin);
        plugins.add(xslWalletPlugin);
        plugins.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                MedclipsWebViewActivity.this.finish();
            }

            @Override
            public void openNewWebView(String url, String title) {
                try {
                    JSONObject jsonObject = new JSONObject(title);
                    String url2 = jsonObject.optString("url");
                    MedclipsWebViewActivity.start(MedclipsWebViewActivity.this, url2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        plugins.add(urlOverridePlugin);
        plugins.add(new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String desc, String url, String imageUrl, String user, String source, List<String> tags, ShareResult result) {
                Log.e("____share", "分享参数： title:" + title + ", content: " + desc + ", url: " + url + ", picUrl: " + imageUrl);
                // Each share call gets a fresh ShareListener, so no listener state carries over
                // between shares.
                ShareUtils.doUmengShare(MedclipsWebViewActivity.this, title, desc, url, imageUrl, user, source, tags, new ShareListener());
                // Success is reported as soon as the share is handed off, not when the user
                // finishes sharing.
                if (result != null) result.onSuccess();
            }

            @Override
            public void shareToPlatform(String title, String desc, String url, String imageUrl, String user, String source, String platform, String imagePath, ShareResult result) {
                Log.e("____share", "分享参数： title:" + title +
                        ", content: " + desc +
                        ", url: " + url +
                        ", picUrl: " + imageUrl +
                        ", imagePath: " + imagePath +
                        ", plat: " + platform);
                // Platform checks and image handling happen in shareToPlat; the result callback
                // below is still reported as success even when that method rejects the platform.
                MedclipsWebViewActivity.this.shareToPlat(title, desc, url, imageUrl, user, source, platform, imagePath);
                if (result != null) result.onSuccess();
            }
        });
        plugins.add(new XSLBusinessPlugin(xslWebViewEngine));
        plugins.add(new XSLRouterPlugin(xslWebViewEngine));
        xslWebViewEngine.enablePlugins(plugins);
        ((XSLWebView) xslWebViewEngine.getXSLWebView()).setTitleBarRightTheme(1);
        xslWebViewEngine.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's "onResume" JavaScript method on every resume, including the first after
        // onCreate.
        xslWebViewEngine.callJsMethod("onResume", "");
    }

    @Override
    public void onBackPressed() {
        if (backType.equals("back")) {
            // The client gets the first chance at the press; if it reports the press consumed,
            // history and finishing are skipped.
            if (webChromeClient.onBackPressed()) {
                return;
            }
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the file chooser request are handled, and only while a page callback is
        // still waiting.
        if (FILE_CHOOSER_RESULT_CODE == requestCode) {
            if (null == this.uploadMessageAboveL) return;
            if (this.uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * The patientId extra is stored for the launched activity; menuType falls back to 1.
     */
    public static void start(Context context, String url, int patientId) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("patientId", patientId);
        context.startActivity(intent);
    }

    public static void start(Context context, int menuType, String url) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("menuType", menuType);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; finish() sends the
     * extras back to it under requestCode.
     */
    public static void start(Context context, String url, String action, String groupId, int viewCount, int position, int requestCode) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("groupId", groupId);
        intent.putExtra("action", action);
        intent.putExtra("viewCount", viewCount);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Initialized at construction, before onCreate uses it to build the engine.
     */
    MyChromeClient webChromeClient = new MyChromeClient();

    @Override
    protected void onDestroy() {
        // The engine is destroyed first, then the broadcast subscription stops, so no later
        // broadcast reaches a destroyed engine.
        xslWebViewEngine.destroy();
        if (broadCastSubscription != null) {
            broadCastSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Position -1 means no position extra was given, so no result is set; otherwise every way
        // of closing, including the back key and closeCurrentWebView, returns one.
        if (getIntent().getIntExtra("position", -1) != -1) {
            int viewCount = getIntent().getIntExtra("viewCount", -1);
            // A known count is incremented, e.g. 5 becomes 6, while a missing count stays -1.
            if (viewCount != -1) {
                viewCount += 1;
            }
            Intent intent = new Intent();
            intent.putExtra("viewCount", viewCount);
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            intent.putExtra("action", getIntent().getStringExtra("action"));
            intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * WebChromeClient
     */

    class MyChromeClient extends DefaultWebViewClient {
        @Override
        public boolean onOverrideUrlLoading(WebView view, String url) {
            // Matches the scheme anywhere in the address, hands it to MedchatInnerScheme and stops
            // the web view from loading it.
            if (url.contains("welveza-medchart-inner://")) {
                Uri uri = Uri.parse(url);
                MedchatInnerScheme.go(MedclipsWebViewActivity.this, uri);
                return true;
            }
            return super.onOverrideUrlLoading(view, url);
        }

        // 为了选择本地图片上传
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A callback left from an earlier chooser is answered with null, so the page is not
            // left waiting when a new chooser starts.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            XPermissionUtils.checkAndRequestStoragePermission(MedclipsWebViewActivity.this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    // The callback is stored only on grant; on denial it is answered with null at
                    // once and nothing is stored.
                    uploadMessageAboveL = filePathCallback;
                    // 然后调用系统图库
                    MedclipsWebViewActivity.this.openImageChooserActivity();
                }

                @Override
                public void onDenied() {
                    filePathCallback.onReceiveValue(null);

                }
            });
            // Returning true tells the web view that this client owns the callback and will answer
            // it.
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Super runs first; the window is then made fullscreen and locked to landscape while
            // the custom view shows.
            super.onShowCustomView(view, callback);
            if (xslWebView == null){
                return;
            }
            Window window = MedclipsWebViewActivity.this.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 横向
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView before calling super; orientation is forced to portrait
            // rather than restored to what it was before.
            if (xslWebView == null){
                return;
            }
            Window window = MedclipsWebViewActivity.this.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 纵向
            super.onHideCustomView();
        }
    }

    //上传文件
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Shared by openImageChooserActivity and both result handlers to recognise the chooser's
     * reply.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private void openImageChooserActivity() {
        // Any MIME type is offered, but only openable content and a single selection.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        // Stays null when the user cancels or no intent comes back, which tells the page that no
        // file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Items from clip data fill the array first, but a non-null data string replaces
                // them with a single address.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    // The query is stripped and, when the address lacks a file extension, a
                    // "fileName" parameter is appended, e.g. a content address without one whose
                    // real path has a name with an extension gets that name from
                    // FileUtils.getFilenameWithExtension.
                    Uri.Builder builder = intent.getData().buildUpon().clearQuery();
                    if (!FileUtils.isFilePathWithExtension(dataString)) {
                        String realPathFromUri = FileUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(dataString));
                        if (!TextUtils.isEmpty(realPathFromUri)) {
                            builder.appendQueryParameter("fileName", FileUtils.getFilenameWithExtension(realPathFromUri));
                        }
                    }
                    results = new Uri[]{
                            builder.build()
                    };
                }
            }
        }
        // Clearing the field afterwards stops a later result from reaching a callback that has
        // already been answered.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void shareToPlat(String title, String desc, String url, String imageUrl, String user, String source, String platform, String imagePath) {
        // Only "WEIXIN" is accepted; other platforms show a toast and nothing is shared.
        if (!platform.equals("WEIXIN")) {
            XToast.makeText(MedclipsWebViewActivity.this, "仅支持微信分享").show();
            return;
        }
        UMImage thumb = null;
        // A local image path takes precedence and shares only the image, so title, description and
        // link are not sent in that case.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = ImageUtil.getLocalBitmap(this, imagePath);
            if (!FileUtils.notExists(imagePath) && bitmap != null) {
                UMImage umImage = new UMImage(this, bitmap);
                // The thumbnail is the whole bitmap scaled to 100 by 140 pixels, and the image is
                // compressed as PNG.
                UMImage thumbImage = new UMImage(this, Bitmap.createScaledBitmap(bitmap, 100, 140, true));
                umImage.setThumb(thumbImage);
                umImage.compressFormat = Bitmap.CompressFormat.PNG;
                ShareUtils.doUmengWeiXinShare(MedclipsWebViewActivity.this, umImage, new ShareListener());
            } else {
                XToast.makeText(MedclipsWebViewActivity.this, "文件不存在").show();
            }
        } else {
            // Without a local path a link share is sent, with a thumbnail only when an image
            // address is given.
            if (!TextUtils.isEmpty(imageUrl)) {
                thumb = new UMImage(MedclipsWebViewActivity.this, imageUrl);
            }
            ShareUtils.doUmengWeiXinShare(MedclipsWebViewActivity.this, title, desc, url, thumb, new ShareListener());
        }

    }
}
