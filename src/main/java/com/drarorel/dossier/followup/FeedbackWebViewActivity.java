/*
 * Shows the feedback web page in an XSLWebViewEngine web view and bridges the page's requests to
 * native actions through plugins. onCreate builds the engine, sets a file-chooser chrome client,
 * reads the page address and menu theme from the launching intent, and registers the plugins; the
 * page can then ask to close, open another web view, go to the login screen or share. File chooser
 * results come back through onActivityResult to the chrome client, the page gets a JavaScript
 * onResume call each time the activity resumes, and the engine is destroyed with the activity.
 * goFeedback is the static entry point that starts it with the feedback address.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.FileChooserChromeClient;
import com.drarorel.dossier.webview.XSLBusinessPlugin;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.drarorel.usercenter.UserSystem;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈建议webview
 *
 */
public class FeedbackWebViewActivity extends FragmentActivity
{
    private Activity mContext;
    
    /**
     * Starts as the feedback address, but onCreate replaces it with the intent's "url" extra,
     * which go always sets.
     */
    private String url = getFeedbackUrl();
    
    private final String FEEDBACK_UPLOAD_KEY = "feedback";
    
    private FileChooserChromeClient webChromeClient;
    private XSLWebViewInterface xslWebViewEngine;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        xslWebViewEngine = XSLWebViewEngine.create(this);
        // The weak reference keeps the chrome client from holding the activity alive; this same
        // instance receives the results forwarded in onActivityResult.
        webChromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this));
        xslWebViewEngine.getWebView().setWebChromeClient(webChromeClient);
        WebSettings webSettings = xslWebViewEngine.getWebView().getSettings();
        // setMixedContentMode exists only from API 21, so older versions keep their default
        // handling of http content on https pages.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setContentView(xslWebViewEngine.getXSLWebView());


        url = getIntent().getStringExtra("url");
        initPlugin();
        // Defaults to 3 when the extra is absent, the same theme initPlugin applies.
        int menuType = getIntent().getIntExtra("menuType", 3);
        ((XSLWebView) xslWebViewEngine.getXSLWebView()).setTitleBarRightTheme(menuType);
        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo");
        xslWebViewEngine.loadUrl(url);
    }

    private String backType = "back";
    private void initPlugin() {
        List<XSLWebViewPlugin> pluginList = new ArrayList<XSLWebViewPlugin>();
        // Only links whose host is goLoginPage, compared ignoring case, open the login screen;
        // other hosts do nothing in this override.
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                if ("goLoginPage".equalsIgnoreCase(uri.getHost())) {
                    UserSystem.goToLoginActivity(FeedbackWebViewActivity.this);
                }
            }
        };

        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin videoPlugin = new XSLVideoPlugin(xslWebViewEngine);
        pluginList.add(imagePlugin);
        pluginList.add(videoPlugin);
        pluginList.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                FeedbackWebViewActivity.this.finish();
            }

            @Override
            public void openNewWebView(String type, String params) {
                try {
                    // params is a JSON string whose url field is opened in a new
                    // MedclipsWebViewActivity; optString gives an empty string if the field is
                    // missing, and malformed JSON only prints a stack trace.
                    JSONObject jo = new JSONObject(params);
                    String url = jo.optString("url");
                    MedclipsWebViewActivity.start(FeedbackWebViewActivity.this,url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        pluginList.add(urlOverridePlugin);
        pluginList.add(new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String content, String url, String picUrl, String type, String itemNid, List<String> list, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:"+title+", content: "+content+", url: "+url+", picUrl: "+picUrl);
                ShareUtils.doUmengShare(FeedbackWebViewActivity.this, title,content,url,picUrl,type,itemNid, list,new ShareListener());
                // Success is reported to the page right after the share is launched, without
                // waiting for its outcome.
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String picUrl, String thumbUrl, String srcType, String plat, String imagePath, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:"+title+", content: "+content+", url: "+url+", picUrl: "+picUrl
                + ", imagePath: " + imagePath + ", plat: " + plat);
                // Platform checks and image loading happen in shareToPlat; success is again
                // reported without waiting for the share to finish.
                FeedbackWebViewActivity.this.shareToPlat(title, content, url, picUrl, thumbUrl, srcType, plat, imagePath);
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }
        });
        pluginList.add(new XSLBusinessPlugin(xslWebViewEngine));
        pluginList.add(new XSLRouterPlugin(xslWebViewEngine));

        xslWebViewEngine.enablePlugins(pluginList);
        ((XSLWebView) xslWebViewEngine.getXSLWebView()).setTitleBarRightTheme(3);
        xslWebViewEngine.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's onResume JavaScript method with an empty argument each time the
        // activity comes to the foreground, including the first start.
        xslWebViewEngine.callJsMethod("onResume","");
    }

    @Override
    public void onBackPressed() {
        // backType starts as "back": the back key walks the web view history and finishes only
        // when there is no page to go back to; "close" finishes at once.
        if (backType.equals("back")) {
            if(xslWebViewEngine.canGoBack()){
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
        // Forwards every activity result to the chrome client, which handles the file chooser
        // opened from the page.
        webChromeClient.onChooseResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view engine together with the activity.
        xslWebViewEngine.destroy();
    }

    public static void goFeedback(Context context)
    {
        go(context, getFeedbackUrl(), context.getResources().getString(R.string.user_center_feed_back_str));
    }
    
    private static void go(Context context, String url, String title)
    {
        Intent intent = new Intent(context, FeedbackWebViewActivity.class);
        // NEW_TASK is required because context may be an application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    
    private static String getFeedbackUrl()
    {
        return AppUrls.FEEDBACK;
    }
    
    private static String getWishUrl()
    {
        return getUrl(AppUrls.WISH);
    }
    
    /**
     * 拼接新反馈建议链接
     * @param url String
     * @return String
     */
    private static String getUrl(String url)
    {
        Object token = UserSystemUtil.getUserToken();
        // Appends the app version name directly to url with no separator, followed by &sessionKey=
        // and the token as text; for a url ending in "?v=" and version 1.0 the result ends
        // "?v=1.0&sessionKey=" plus the token.
        String tokenStr = url + XSLApplicationLike.appVersionInfo().versionName + "&sessionKey=" + token;
        String userEmail = UserSystemUtil.getUserEmail();
        
        if(StringUtils.isNotBlank(userEmail))
        {
            // The email is added only when not blank, and it is URI-encoded so characters such as
            // @ and + survive in the query.
            tokenStr = tokenStr + "&email=" + Uri.encode(userEmail);
        }
        
        return tokenStr;
    }

    private void shareToPlat(String title, String content, String url, String picUrl, String thumbUrl, String srcType, String plat, String imagePath) {
        // Only WEIXIN is supported; any other platform shows a toast and nothing is shared.
        if (plat.equals("WEIXIN")) {
            // A local imagePath takes priority: the image itself is shared, and title, content and
            // url are ignored.
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bitmap = ImageUtil.getLocalBitmap(this, imagePath);
                if (FileUtils.notExists(imagePath) || bitmap == null) {
                    XToast.makeText(this, "文件不存在").show();
                } else {
                    UMImage umImage = new UMImage(this, bitmap);
                    // The thumbnail is the bitmap scaled to 100 by 140 pixels regardless of its
                    // aspect ratio, and the image is compressed as PNG.
                    umImage.setThumb(new UMImage(this, Bitmap.createScaledBitmap(bitmap,100,140,true)));
                    umImage.compressFormat = Bitmap.CompressFormat.PNG;
                    ShareUtils.doUmengWeiXinShare(this, umImage, new ShareListener());
                }
            } else {
                // Without an image path a link is shared, and a web image is attached only when
                // picUrl is not empty.
                ShareUtils.doUmengWeiXinShare(this, title, content, url, TextUtils.isEmpty(picUrl) ? null : new UMImage(this, picUrl), new ShareListener());
            }
        } else {
            XToast.makeText(this, "仅支持微信分享").show();
        }
    }
}
