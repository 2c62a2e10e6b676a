package com.talralin.rm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.talralin.rm.R;
import com.talralin.rm.bean.ChannelInfoBean;
import com.talralin.rm.constant.AppConfig;
import com.talralin.rm.tools.NativeHtml5;
import com.talralin.rm.tools.PhoneInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QLKRMMainActivityTest {

    @Test
    public void workspacePageGetsBridgeWithAppCache() {
        Intent intent = new Intent().putExtra("loadUrl", "file:///android_asset/workspace.html");
        QLKRMMainActivity activity = Robolectric.buildActivity(QLKRMMainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView_content);
        assertEquals("file:///android_asset/workspace.html", shadowOf(webView).getLastLoadedUrl());

        NativeHtml5 bridge = (NativeHtml5) shadowOf(webView).getJavascriptInterface("JSBridge");
        assertEquals("1", bridge.setAppCache("{\"key\":\"draft\",\"value\":\"v1\"}"));
        bridge.setAppCache("{\"key\":\"draft\",\"value\":\"v2\"}");
        assertEquals("v2", bridge.getAppCache("draft"));
        bridge.removeAppCache("draft");
        assertEquals("", bridge.getAppCache("draft"));

        bridge.setRMresultInfo("done");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(QLKRMMainActivity.QLK_SDK_RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra(QLKRMMainActivity.INTENT_KEY_RMRESULT_INFO));
    }

    @Test
    public void channelInfoComesBackOfflineOnEveryCall() throws Exception {
        QLKRMMainActivity activity = Robolectric.buildActivity(QLKRMMainActivity.class,
                new Intent().putExtra("loadUrl", "file:///android_asset/workspace.html")).setup().get();
        for (NetworkInfo network : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(PhoneInfoUtil.isNetworkAvailable(activity));
        NativeHtml5 jsBridge = (NativeHtml5) shadowOf((WebView) activity.findViewById(R.id.webView_content)).getJavascriptInterface("JSBridge");
        for (int call = 0; call < 2; call++) {
            FutureTask<String> channelInfo = new FutureTask<>(jsBridge::getChannelInfo);
            Thread pageThread = new Thread(channelInfo); // the page calls the bridge on its own thread
            pageThread.setDaemon(true);
            pageThread.start();
            assertTrue(channelInfo.get(10, TimeUnit.SECONDS).contains("serverTime"));
        }
    }

    @Test
    public void onlyWorkspacePagesGetTheBridge() {
        QLKRMMainActivity outside = Robolectric.buildActivity(QLKRMMainActivity.class,
                new Intent().putExtra("loadUrl", "https://elsewhere.example/page.html")).setup().get();
        assertNull(shadowOf((WebView) outside.findViewById(R.id.webView_content)).getJavascriptInterface("JSBridge"));

        QLKRMMainActivity workspace = Robolectric.buildActivity(QLKRMMainActivity.class,
                new Intent().putExtra("loadUrl", AppConfig.RM_WEB_HOME_PAGE_URL)).setup().get();
        WebView webView = workspace.findViewById(R.id.webView_content);
        assertNotNull(shadowOf(webView).getJavascriptInterface("JSBridge"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/link.html");
        assertEquals(AppConfig.RM_WEB_HOME_PAGE_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/link.html", shadowOf(workspace).getNextStartedActivity().getStringExtra("loadUrl"));
        String list = AppConfig.RM_WEB_HOME_PAGE_URL.replace("index.html", "list.html");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, list);
        assertEquals(list, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void launchNeedsCompleteChannelInfo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfoBean info = new ChannelInfoBean();
        QLKRMMainActivity.launch(host, info);
        assertEquals("渠道合作信息无效", ShadowToast.getTextOfLatestToast());
    }
}
