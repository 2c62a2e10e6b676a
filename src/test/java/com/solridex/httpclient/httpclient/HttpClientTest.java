package com.solridex.httpclient.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        HttpClient.setTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records the callbacks of one call. */
    private static class Recorder extends onSimpleCallbackListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<int[]> progress = new CopyOnWriteArrayList<>();
        volatile String body;
        volatile DownloadFile file;
        volatile HttpResponse errorResponse;
        volatile Exception error;

        @Override
        public void onSuccess(HttpResponse response) {
            body = response.getBodyStr();
            done.countDown();
        }

        @Override
        public void onSuccess(HttpResponse response, DownloadFile file) {
            this.file = file;
            done.countDown();
        }

        @Override
        public void onError(HttpResponse response, Exception e) {
            errorResponse = response;
            error = e;
            done.countDown();
        }

        @Override
        public void onProcess(File file, int total, int current) {
            progress.add(new int[]{total, current});
        }

        Recorder await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void postSendsHeadersAndBodyAndHttpErrorsGoToOnError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"successed\":true}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));

        Recorder ok = new Recorder();
        HttpClient.RequestPOST(server.url("/task/find").toString(),
                Collections.singletonMap("Content-Type", "application/json;charset=utf-8"), "{\"userId\":7}", ok);
        assertEquals("{\"successed\":true}", ok.await().body);
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("{\"userId\":7}", sent.getBody().readUtf8());
        assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));

        Recorder failed = new Recorder();
        HttpClient.RequestPOST(server.url("/task/find").toString(), null, "{}", failed);
        assertNull(failed.await().body);
        assertEquals("down", failed.errorResponse.getBodyStr());
        assertEquals("HTTP 500", failed.error.getMessage());
    }

    @Test
    public void downloadReportsProgressAndSavesTheFileAndATimeoutFails() throws Exception {
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        Recorder download = new Recorder();
        HttpClient.RequestGetFile(server.url("/files/app-4.71.apk").toString(), null, download);
        DownloadFile file = download.await().file;
        int[] last = download.progress.get(download.progress.size() - 1);
        assertEquals(apk.length, last[0]);
        assertEquals(apk.length, last[1]);
        File dir = new File(tmp.getRoot(), "cache");
        file.saveToFile(dir.getAbsolutePath());
        assertEquals(new File(dir, "app-4.71.apk"), file.getFile());
        assertArrayEquals(apk, Files.readAllBytes(file.getFile().toPath()));

        HttpClient.setTimeout(300);
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Recorder late = new Recorder();
        HttpClient.RequestPOST(server.url("/slow").toString(), null, "{}", late);
        assertTrue(late.await().error instanceof SocketTimeoutException);
    }

    @Test
    public void aDownloadIsSavedUnderTheFileNameOfItsContentDisposition() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"app-4.72.apk\"; size=3")
                .setBody("apk"));
        Recorder download = new Recorder();
        HttpClient.RequestGetFile(server.url("/files/latest").toString(), null, download);
        DownloadFile file = download.await().file;
        file.saveToFile(tmp.getRoot().getAbsolutePath());
        assertEquals(new File(tmp.getRoot(), "app-4.72.apk"), file.getFile());
    }

    @Test
    public void aPostWhoseReplyBreaksOffReachesOnError() throws Exception {
        server.enqueue(new MockResponse().setBody(new String(new char[4096]).replace('\0', 'x'))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Recorder broken = new Recorder();
        HttpClient.RequestPOST(server.url("/task/find").toString(), null, "{}", broken);
        assertNull(broken.await().body);
        assertTrue(broken.error instanceof java.io.IOException);
    }
}
