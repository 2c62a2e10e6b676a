package com.talralin.rm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.talralin.rm.R;
import com.talralin.rm.bean.ChannelInfoBean;
import com.talralin.rm.tools.NativeHtml5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
    public void launchNeedsCompleteChannelInfo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfoBean info = new ChannelInfoBean();
        QLKRMMainActivity.launch(host, info);
        assertEquals("渠道合作信息无效", ShadowToast.getTextOfLatestToast());
    }
}
