package com.welveza.discussioncircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.welveza.discussioncircle.helper.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StandInServer;

/** The web assets of the discussion circle: version check, download, MD5 check, unzip. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionCircleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Starts the service as the app does and waits until the server has had the given number of requests. */
    private void runUntilRequests(int count) throws Exception {
        DiscussionCircleService.start(app, "session-1");
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        Robolectric.buildService(DiscussionCircleService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 500 && server.mockWebServer().getRequestCount() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 30; i++) { // the unzip task ends without a request
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void newPackageIsDownloadedCheckedAndUnpackedAndABadOneIsNot() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(DiscussionCircleService.DISCUSSION_CIRCLE, Context.MODE_PRIVATE);
        server.<byte[]>store("circle-assets").put("7", zip("index.html", "<p>circle v7</p>"));
        runUntilRequests(2);
        okhttp3.mockwebserver.RecordedRequest check = server.mockWebServer().takeRequest();
        assertEquals("0", check.getRequestUrl().queryParameter("version"));
        assertEquals("session-1", check.getHeader("sessionKey"));
        assertTrue(prefs.getString(DiscussionCircleService.JSON_RESPONSE, "").contains("\"7\""));
        File page = new File(FileHelper.getAssetDirPath(), "index.html");
        assertEquals("<p>circle v7</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));

        // the next package is changed on the way: its MD5 does not match, nothing of it is unpacked
        server.<byte[]>store("circle-assets").put("8", zip("index.html", "<p>circle v8</p>"));
        server.mockWebServer().setDispatcher(new TamperingDispatcher(server.mockWebServer().getDispatcher()));
        runUntilRequests(4);
        assertTrue(prefs.getString(DiscussionCircleService.JSON_RESPONSE, "").contains("\"7\""));
        assertFalse(page.exists() && new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).equals("tampered"));
    }

    /** Passes every request on, but sends other bytes for the v8 package. */
    private static class TamperingDispatcher extends okhttp3.mockwebserver.Dispatcher {
        private final okhttp3.mockwebserver.Dispatcher inner;

        TamperingDispatcher(okhttp3.mockwebserver.Dispatcher inner) {
            this.inner = inner;
        }

        @Override
        public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) throws InterruptedException {
            if (request.getPath().endsWith("/8.zip")) {
                try {
                    return new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(zip("index.html", "tampered")));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return inner.dispatch(request);
        }
    }
}
