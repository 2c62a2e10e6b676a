/*
 * Full-screen activity that shows a page in a plugin-enabled web view engine and turns the page's
 * share requests into native sharing. start() packs the target address into the intent; onCreate
 * builds the engine, makes its view the content, registers the share plugin and only then loads
 * the address, and onDestroy releases the engine. The plugin's two callbacks either share
 * generically or go through shareToPlat, which accepts only the WeChat platform and chooses
 * between sharing a local image and sharing a link.
 */
package com.drarorel.dossier.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

public class ApplyNameCardWebViewActivity extends FragmentActivity {

    private String url = "https://qa-websdk.company.example";
    /**
     * Created in onCreate and destroyed in onDestroy; the other methods assume it exists.
     */
    private XSLWebViewInterface xslWebViewEngine;

    /**
     * Static launcher; the extra key must match the one onCreate reads, or onCreate gets null
     * instead of the address.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context, ApplyNameCardWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xslWebViewEngine = XSLWebViewEngine.create(this);
        XSLWebView webView = (XSLWebView) xslWebViewEngine.getXSLWebView();
        setContentView(webView);
        webView.setTitleBarRightTheme(1);
        // Plugins are enabled before loadUrl so the page can reach the share bridge from its first
        // request.
        initPlugin();
        url = getIntent().getStringExtra("url");
        xslWebViewEngine.loadUrl(url);
    }

    private void initPlugin(){
        // Share plugin bridging web page share requests to native sharing
        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {

            // Generic share: forwards every field and the channel list to the share utility, then
            // reports success straight away, so the page hears of success once sharing has
            // started, not when it finishes.
            @Override
            public void doShare(String title, String content, String url, String picUrl, String shareContentUrl, String shareContentImageUrl, List<String> channels, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:" + title +", content: " + content + ", url: " + url + ", picUrl: " + picUrl);
                ShareUtils.doUmengShare(ApplyNameCardWebViewActivity.this, title, content, url, picUrl, shareContentUrl, shareContentImageUrl, channels, new ShareListener());
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String picUrl, String shareContentUrl, String shareContentImageUrl, String plat, String imagePath, ShareResult shareResult) {
                Log.e("____share", "分享参数： title:" + title +", content: " + content + ", url: " + url + ", picUrl: " + picUrl + ", imagePath: " + imagePath + ", plat: " + plat);
                // Platform-specific requests go through shareToPlat, which may refuse them with a
                // toast; success is still reported to the page afterwards.
                shareToPlat(title, content, url, picUrl, shareContentUrl, shareContentImageUrl, plat, imagePath);
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }
        };
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        plugins.add(socialSharePlugin);
        xslWebViewEngine.enablePlugins(plugins);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xslWebViewEngine.destroy();
    }

    /**
     * Checks run in a fixed order: the platform must be WEIXIN, then a non-empty imagePath shares
     * that image, and only without one is a web link shared, with an optional picture from
     * shareImageUrl.
     */
    private void shareToPlat(String title, String description, String shareUrl, String shareImageUrl, String createShareUrl, String createShareImageUrl, String plat, String imagePath) {
        String shareImagePath = imagePath;
        // Only WeChat sharing is supported
        if(!plat.equals("WEIXIN")){
            XToast.makeText(this, "仅支持微信分享").show();
            return;
        }

        // A local image path shares the image itself
        if (shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {

            Bitmap shareBitmap = ImageUtil.getLocalBitmap(this, shareImagePath);

            // Stops with a toast if the file is missing or could not be decoded into a bitmap.
            if (FileUtils.notExists(shareImagePath) || shareBitmap == null) {
                XToast.makeText(this, "文件不存在").show();
                return;
            } else {
                UMImage umImage = new UMImage(this, shareBitmap);

                // Scaled-down thumbnail for the share card
                Bitmap shareThumbBitmap = Bitmap.createScaledBitmap(shareBitmap, 100, 140, true);
                // The thumbnail is forced to 100 by 140 pixels whatever the source shape, so a
                // 1000 by 1000 image is squeezed rather than cropped.
                UMImage thumb = new UMImage(this, shareThumbBitmap);
                umImage.setThumb(thumb);

                // Requests PNG as the compression format for the shared image.
                umImage.compressFormat = Bitmap.CompressFormat.PNG;

                ShareUtils.doUmengWeiXinShare(this, umImage, new ShareListener());
                return;
            }
        }

        // Stays null when no picture address is given, so the link is shared without an image.
        UMImage shareImage = null;
        if (shareImageUrl != null && !TextUtils.isEmpty(shareImageUrl)) {
            shareImage = new UMImage(this, shareImageUrl);
        }

        // Share as a web link
        ShareUtils.doUmengWeiXinShare(this, title, description, shareUrl, shareImage, new ShareListener());
    }
}
