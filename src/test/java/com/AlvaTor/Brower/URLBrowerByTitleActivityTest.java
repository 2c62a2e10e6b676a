package com.AlvaTor.Brower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class URLBrowerByTitleActivityTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    private WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsPageUnderTitleAndOpensLinksFromThePage() throws Exception {
        Intent intent = new Intent()
                .putExtra(URLBrowerByTitleActivity.INTENT_TITLE, "更多详细")
                .putExtra(URLBrowerByTitleActivity.INTENT_URL, "file:///android_asset/detail.html?id=1")
                .putExtra(URLBrowerByTitleActivity.INTENT_SessionKey, "s1")
                .putExtra(URLBrowerByTitleActivity.INTENT_ReferInfo, "r1")
                .putExtra(URLBrowerByTitleActivity.INTENT_WebData, "a@b.c");
        URLBrowerByTitleActivity activity = Robolectric.buildActivity(URLBrowerByTitleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        assertTrue(hasText(decor, "更多详细"));
        WebView web = webView(decor);
        assertEquals("file:///android_asset/detail.html?id=1&sessionKey=s1&info=r1&email=a@b.c",
                shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("userInfoJS");
        bridge.getClass().getMethod("getUrl", String.class, String.class).invoke(bridge, null, "file:///android_asset/next.html");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLBrowerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///android_asset/next.html", next.getStringExtra(URLBrowerActivity.INTENT_URL));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void feedbackCalledOnTheBridgesOwnThreadShowsItsDialog() throws Exception {
        Intent intent = new Intent().putExtra(URLBrowerByTitleActivity.INTENT_URL, "file:///android_asset/detail.html");
        URLBrowerByTitleActivity activity = Robolectric.buildActivity(URLBrowerByTitleActivity.class, intent).setup().get();
        Object bridge = shadowOf(webView(activity.getWindow().getDecorView())).getJavascriptInterface("userInfoJS");
        Throwable[] failed = new Throwable[1];
        Thread javaBridge = new Thread(() -> {   // a page's calls come on the web view's own thread
            try {
                bridge.getClass().getMethod("getSuccessFeedBack", String.class).invoke(bridge, "已提交");
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        ShadowLooper.idleMainLooper();
        assertEquals(null, failed[0]);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "已提交"));
    }
}
