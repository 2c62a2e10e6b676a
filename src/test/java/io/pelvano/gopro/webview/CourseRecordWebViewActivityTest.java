package io.pelvano.gopro.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welveza.xslwebview.XSLWebViewBridge;

import io.pelvano.gopro.CourseActivity;
import io.pelvano.gopro.FailedVideoActivity;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadQueueTest;
import io.pelvano.gopro.view.VideoLibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StandInServer;

/** The course pages' web screens and the JS plugin XSLCourseRecorderPlugin they host. */
@RunWith(RobolectricTestRunner.class)
public class CourseRecordWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        app.getSharedPreferences("userInfo", 0).edit().putString("profile", "{\"userId\":42}").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String call(ShadowWebView shadow, String method, String params, String callback) {
        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLCourseRecorderPlugin", method, params, callback);
        ShadowLooper.idleMainLooper();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void thePagesJsCallsReachTheRecorderAndTheQueue() throws Exception {
        VideoUploadQueueTest.record(app, "ppt1", "Failed lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 1000L);
        String url = server.baseUrl("pages") + "page.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseRecordWebViewActivity.go(host, url);
        CourseRecordWebViewActivity screen = Robolectric.buildActivity(CourseRecordWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(webView(screen.getWindow().getDecorView()));
        assertEquals(url, web.getLastLoadedUrl());

        call(web, "courseRecord", "{\"pptUid\":\"ppt1\",\"title\":\"Anatomy\"}", "c1");
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("{\"pptUid\":\"ppt1\",\"title\":\"Anatomy\"}", record.getStringExtra("param"));

        String js = call(web, "uploadFailedCount", "{\"pptUidList\":[\"ppt1\"]}", "c2");
        assertTrue(js, js.startsWith("window.callbackFromNative(\"c2\",true,") && js.contains("\\\"failedCount\\\": \\\"1\\\""));

        call(web, "toIndexPage", "ppt1", "c3");
        Intent library = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, library.getFlags());

        call(web, "reupload", "{\"pptUidList\":[\"ppt1\"]}", "c4");
        Intent failed = shadowOf(screen).getNextStartedActivity();
        assertEquals(FailedVideoActivity.class.getName(), failed.getComponent().getClassName());
    }

    @Test
    public void thePreviewPageLoadsItsUrlUncached() {
        String url = server.baseUrl("pages") + "page.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.go(host, url);
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = webView(preview.getWindow().getDecorView());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
    }
}
