package com.welveza.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.cos.CosFileUploaderOptions;
import com.welveza.cloud.domain.UploadCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cos.endpoint");
        server.close();
    }

    private static class Result implements UploadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> outcome = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess() {
            outcome.add("success");
            done.countDown();
        }

        @Override
        public void onFailure(String errorMessage) {
            outcome.add("failure: " + errorMessage);
            done.countDown();
        }

        List<String> await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            Thread.sleep(200);   // a late second callback would show up here
            return outcome;
        }
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** Asks the media-center stand-in for credentials, as CommonMediaCenterTool does (tested in CommonMediaCenterToolTest). */
    private UploadCredentials credentials(String scene, String... names) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("scene", scene);
        JsonArray files = new JsonArray();
        for (String name : names) {
            files.add(name);
        }
        body.add("fileNames", files);
        Request post = new Request.Builder().url(server.baseUrl("url.media_center") + "oss/client/credentials/batch")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(post).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return new Gson().fromJson(envelope.get("data"), UploadCredentials.class);
        }
    }

    @Test
    public void batchGoesToTheTencentChannelAndIsServedAtItsUrlsAndUnknownKeysFail() throws Exception {
        byte[] scan = {(byte) 0xff, (byte) 0xd8, 0, 1, 2, (byte) 0x80};
        File a = file("scan.jpg", scan);
        File b = file("notes.txt", "follow-up notes".getBytes("UTF-8"));
        UploadCredentials credentials = credentials(FileUploaderOptions.SCENE_FOLLOWUP_MESSAGE_FILE, "scan.jpg", "notes.txt");
        FileUploaderOptions options = new FileUploaderOptions.Builder().build(credentials);
        FileUploader uploader = FileUploader.newInstance(app, credentials.getChannel().getChannelType());

        Result result = new Result();
        uploader.uploadFiles(Arrays.asList(a.getPath(), b.getPath()), credentials.getFileInfo(), options, result);
        assertEquals(Collections.singletonList("success"), result.await());
        OkHttpClient http = new OkHttpClient();
        try (Response got = http.newCall(new Request.Builder().url(credentials.getFileInfo().get(0).getFileUrl()).build()).execute()) {
            assertArrayEquals(scan, got.body().bytes());
        }

        long now = System.currentTimeMillis() / 1000;
        CosFileUploaderOptions forged = new CosFileUploaderOptions("local", "someone", "key", "token", now, now + 60,
                FileUploaderOptions.SCENE_FOLLOWUP_MESSAGE_FILE);
        Result refused = new Result();
        uploader.uploadFiles(Collections.singletonList(a.getPath()), credentials.getFileInfo(), forged, refused);
        assertEquals(Collections.singletonList("failure: HTTP 403"), refused.await());
    }
}
