package com.drarorel.dossier.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.discover.XSLWorldActivity;
import com.drarorel.dossier.util.AppUrls;
import com.welveza.xslwebview.XSLWebViewBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The stand-alone web screens: the app's blog page, and the name card page with its share bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void blogPageLoadsTheBlogAndHandsMediaLinksToAPlayer() {
        XSLWorldActivity world = Robolectric.buildActivity(XSLWorldActivity.class).setup().get();
        WebView page = world.findViewById(R.id.common_web_main_web_context);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AppUrls.BLOG));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://blog.medapp.example/talk.mp4");
        Intent player = shadowOf(world).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.parse("https://blog.medapp.example/talk.mp4"), player.getData());
        assertEquals("video/mp4", player.getType());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://blog.medapp.example/next");
        assertEquals("https://blog.medapp.example/next", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void nameCardPageLoadsItsUrlAndSharesOnlyToWeChat() {
        ApplyNameCardWebViewActivity card = Robolectric.buildActivity(ApplyNameCardWebViewActivity.class,
                new Intent().putExtra("url", "https://card.medapp.example/apply")).setup().get();
        WebView page = firstWebView(card.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://card.medapp.example/apply", shadow.getLastLoadedUrl());

        XSLWebViewBridge bridge = (XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview");
        bridge.exec("XSLSharePlugin", "shareToPlatform", "{\"title\":\"My card\",\"plat\":\"QQ\"}", "c1");
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textview);
        assertEquals("仅支持微信分享", text.getText().toString());
    }

    private static WebView firstWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = firstWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
