package com.welveza.xslwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obleren.commonservice.network.CommonHttpClient;
import com.welveza.mediaX.entity.LocalMedia;
import com.jalravex.ads.omoshiroilib.ui.TakeVideoActivity;
import com.welveza.mediaX.MediaXPickActivity;
import com.welveza.xslwebview.plugins.AudioPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StandInServer;

/** The image and video plugins as a web page calls them: picked media are cached for the page, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MediaPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300_000, 300_000, 300_000);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cos.endpoint");
        server.close();
        java.lang.reflect.Field client = CommonHttpClient.class.getDeclaredField("mMediaCenterService");
        client.setAccessible(true);
        client.set(null, null);
    }

    private static String awaitCallback(ShadowWebView shadow, String callbackId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            String js = shadow.getLastEvaluatedJavascript();
            if (js != null && js.startsWith("window.callbackFromNative(\"" + callbackId + "\"")) {
                return js;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no callback " + callbackId + ": " + shadow.getLastEvaluatedJavascript());
    }

    /** The JSON argument of a callback, as the page's handler receives it. */
    private static JSONObject params(String js) throws Exception {
        String quoted = js.substring(js.indexOf(",", js.indexOf(",") + 1) + 1, js.length() - 1);
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    @Test
    public void pickedPhotoIsCachedForThePageAndUploadedToTheScene() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLImagePlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        XSLWebViewBridge bridge = (XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview");

        bridge.exec("XSLImagePlugin", "selectPicture", "{\"limit\":1}", "s1");
        File photo = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo.getPath());
        ArrayList<LocalMedia> media = new ArrayList<>(Collections.singletonList(picked));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.media.selected").putExtra("type", 1).putExtra("path", media));
        JSONObject selected = params(awaitCallback(shadow, "s1"));
        String name = selected.getJSONArray("images").getJSONObject(0).getString("filename");
        assertTrue(new File(app.getExternalCacheDir(), name).exists());

        bridge.exec("XSLImagePlugin", "uploadImageV2", "{\"images\":[\"" + name + "\"],\"scene\":\"content.patient.file\"}", "u1");
        String uploaded = awaitCallback(shadow, "u1");
        assertTrue(uploaded, uploaded.startsWith("window.callbackFromNative(\"u1\",true,"));
        assertTrue(params(uploaded).getJSONArray("imageUrls").getJSONObject(0).getString("imageUrl")
                .startsWith(server.baseUrl("url.media_center") + "files/content.patient.file/"));
    }

    /** A media store that takes the new album entry but cannot open it for writing. */
    public static class FullMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoTheAlbumCannotTakeAnswersThePageWithAFailure() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(FullMediaStore.class).create(MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLImagePlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        File photo = new File(app.getCacheDir(), "keep.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLImagePlugin", "saveImage", "{\"fileUrl\":\"" + photo.getPath() + "\"}", "i1");
        assertTrue(awaitCallback(shadow, "i1").startsWith("window.callbackFromNative(\"i1\",false,"));
    }

    @Test
    public void aPictureCachedEarlierIsUploadedByAPageThatHasPickedNothingYet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLImagePlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "earlier.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLImagePlugin", "uploadImageV2",
                "{\"images\":[\"earlier.jpg\"],\"scene\":\"content.patient.file\"}", "u1");
        String uploaded = awaitCallback(shadow, "u1");
        assertTrue(uploaded, uploaded.startsWith("window.callbackFromNative(\"u1\",true,"));
    }

    @Test
    public void pickedVideoIsReportedWithItsLengthAndUploadedWithItsThumbnail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLVideoPlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        XSLWebViewBridge bridge = (XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview");

        bridge.exec("XSLVideoPlugin", "selectVideo", "{\"maxSeconds\":30,\"limit\":1}", "v1");
        ShadowLooper.idleMainLooper();
        assertEquals(MediaXPickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        LocalMedia picked = new LocalMedia();
        picked.setPath(video.getPath());
        picked.setDuration(3_200);
        ArrayList<LocalMedia> media = new ArrayList<>(Collections.singletonList(picked));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.media.selected").putExtra("type", 2).putExtra("path", media));
        JSONObject reported = params(awaitCallback(shadow, "v1")).getJSONArray("videos").getJSONObject(0);
        assertEquals("clip.mp4", reported.getString("filename"));
        assertEquals(4, reported.getInt("seconds"));
        File cached = new File(app.getExternalCacheDir(), "clip.mp4");
        for (int i = 0; i < 300 && cached.length() < 2048; i++) {
            Thread.sleep(10);
        }

        bridge.exec("XSLVideoPlugin", "uploadVideoV2", "{\"videos\":[\"clip.mp4\"],\"scene\":\"content.patient.file\"}", "v2");
        String uploaded = awaitCallback(shadow, "v2");
        assertTrue(uploaded, uploaded.startsWith("window.callbackFromNative(\"v2\",true,"));
        assertTrue(params(uploaded).getJSONArray("videoUrls").getJSONObject(0).getString("videoUrl")
                .startsWith(server.baseUrl("url.media_center") + "files/content.patient.file/"));
    }

    @Test
    public void videoUploadedFromAGalleryFolderLeavesNoThumbnailBesideIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLVideoPlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        gallery.mkdirs();
        File video = new File(gallery, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(video), 1000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLVideoPlugin", "uploadVideoV2",
                "{\"videos\":[\"" + video.getPath() + "\"],\"scene\":\"content.patient.file\"}", "v3");
        String uploaded = awaitCallback(shadow, "v3");
        assertTrue(uploaded, uploaded.startsWith("window.callbackFromNative(\"v3\",true,"));
        assertFalse(new File(gallery, "clip.jpg").exists());
    }

    @Test
    public void anOwnFileOfTheAppIsNotUploadedForAPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLVideoPlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        File own = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(own)) {
            out.write(new byte[64]);
        }

        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLVideoPlugin", "uploadVideoV2",
                "{\"videos\":[\"" + own.getPath() + "\"],\"scene\":\"content.patient.file\"}", "v4");
        assertTrue(awaitCallback(shadow, "v4").startsWith("window.callbackFromNative(\"v4\",false,"));
    }

    @Test
    public void cancelledRecordingAnswersThePageWithNoVideos() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new XSLVideoPlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLVideoPlugin", "takeVideo", "{\"maxSeconds\":15}", "t1");
        ShadowLooper.idleMainLooper();
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(15, record.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        TakeVideoActivity recorder = Robolectric.buildActivity(TakeVideoActivity.class, record).setup().get();
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("window.callbackFromNative(\"t1\",true,\"{\\\"videos\\\":[]}\")", awaitCallback(shadow, "t1"));
    }

    @Test
    public void audioThatCannotBeDownloadedAnswersThePageWithAFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        engine.enablePlugins(Collections.singletonList(new AudioPlugin(engine)));
        ShadowWebView shadow = shadowOf(engine.getWebView());
        String missing = server.baseUrl("url.media_center") + "files/voice/gone.mp3";
        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec("XSLAudioPlugin", "playAudio", "{\"url\":\"" + missing + "\"}", "p1");
        assertTrue(awaitCallback(shadow, "p1").startsWith("window.callbackFromNative(\"p1\",false,"));
    }
}
