/*
 * STAND-IN for the Netease NOS / vcloud upload SDK (com.netease.cloud.nos.android,
 * com.netease.vcloudnosupload; not served by a registry). Own code written from its one caller,
 * io.pelvano.gopro.util.UploadNetEasemManage: only the members it calls. NOSUpload does the upload
 * for real over HTTP (okhttp) at the endpoint that the setting "nos.endpoint" (a system property;
 * the backend stand-in in tests) names.
 */
package com.netease.vcloudnosupload;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Three steps against the endpoint: POST /vod/upload/init gives bucket, object and upload
 * token; PUT /vod/upload/{bucket}/{object} sends the file with the token; POST /vod/upload/query gives the vid of each object.
 */
public class NOSUpload {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static NOSUpload instance;

    private final Map<String, String> contexts = new ConcurrentHashMap<>();
    private Config config = new Config();

    /** The account the uploads are made for. */
    public static class Config {
        public String appKey;
        public String accid;
        public String token;
    }

    /** A running file upload. */
    public static class UploadExecutor {
        private final Thread thread;

        UploadExecutor(Thread thread) {
            this.thread = thread;
        }
    }

    public static synchronized NOSUpload getInstace(Context context) {
        if (instance == null) {
            instance = new NOSUpload();
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /** Keeps the resume context of a file (empty: start over). */
    public void setUploadContext(File file, String context) {
        contexts.put(file.getAbsolutePath(), context == null ? "" : context);
    }

    public String getUploadContext(File file) {
        String context = contexts.get(file.getAbsolutePath());
        return context == null ? "" : context;
    }

    public void fileUploadInit(String originFileName, String userFileName, long typeId, long presetId,
                               String uploadCallbackUrl, String callbackUrl, String description,
                               int watermarkId, String userDefInfo, NOSUploadHandler.UploadInitCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("originFileName", originFileName);
        body.addProperty("userFileName", userFileName);
        body.addProperty("typeId", typeId);
        body.addProperty("presetId", presetId);
        body.addProperty("uploadCallbackUrl", uploadCallbackUrl);
        body.addProperty("callbackUrl", callbackUrl);
        body.addProperty("description", description);
        body.addProperty("watermarkId", watermarkId);
        body.addProperty("userDefInfo", userDefInfo);
        new Thread(() -> {
            try {
                JsonObject ret = post("/vod/upload/init", body);
                callback.onSuccess(ret.get("xNosToken").getAsString(), ret.get("bucket").getAsString(),
                        ret.get("object").getAsString());
            } catch (HttpException e) {
                callback.onFail(e.code, e.getMessage());
            } catch (Exception e) {
                callback.onFail(-1, String.valueOf(e.getMessage()));
            }
        }, "nos-init").start();
    }

    public UploadExecutor putFileByHttp(File file, String uploadContext, String bucket, String key, String token,
                                        NOSUploadHandler.UploadCallback callback) throws InvalidParameterException {
        if (file == null || !file.isFile() || isEmpty(bucket) || isEmpty(key) || isEmpty(token)) {
            throw new InvalidParameterException("file, bucket, key and token are required");
        }
        Thread thread = new Thread(() -> {
            String context = isEmpty(uploadContext) ? UUID.randomUUID().toString() : uploadContext;
            callback.onUploadContextCreate(context, context);
            long total = file.length();
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() {
                    return total;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long sent = 0;
                    Buffer chunk = new Buffer();
                    try (Source source = Okio.source(file)) {
                        for (long n; (n = source.read(chunk, 64 * 1024)) != -1; ) {
                            sink.write(chunk, n);
                            sent += n;
                            callback.onProcess(sent, total);
                        }
                    }
                }
            };
            try {
                Request put = new Request.Builder().url(endpoint() + "/vod/upload/" + URLEncoder.encode(bucket, "UTF-8")
                        + "/" + URLEncoder.encode(key, "UTF-8"))
                        .header("x-nos-token", token).header("x-nos-upload-context", context).put(body).build();
                try (Response response = CLIENT.newCall(put).execute()) {
                    CallRet ret = new CallRet(response.code(), response.body() == null ? "" : response.body().string());
                    if (response.isSuccessful()) {
                        callback.onSuccess(ret);
                    } else {
                        callback.onFailure(ret);
                    }
                }
            } catch (Exception e) {
                callback.onFailure(new CallRet(-1, String.valueOf(e.getMessage())));
            }
        }, "nos-upload");
        thread.start();
        return new UploadExecutor(thread);
    }

    public void videoQuery(List<String> objectNames, NOSUploadHandler.VideoQueryCallback callback) {
        JsonObject body = new JsonObject();
        JsonArray names = new JsonArray();
        for (String name : objectNames) {
            names.add(name);
        }
        body.add("objectNames", names);
        new Thread(() -> {
            try {
                List<NOSUploadHandler.VideoQueryCallback.QueryResItem> items = new ArrayList<>();
                for (JsonElement e : post("/vod/upload/query", body).getAsJsonArray("items")) {
                    items.add(new Gson().fromJson(e, NOSUploadHandler.VideoQueryCallback.QueryResItem.class));
                }
                callback.onSuccess(items);
            } catch (HttpException e) {
                callback.onFail(e.code, e.getMessage());
            } catch (Exception e) {
                callback.onFail(-1, String.valueOf(e.getMessage()));
            }
        }, "nos-query").start();
    }

    private JsonObject post(String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(endpoint() + path)
                .header("AppKey", String.valueOf(config.appKey))
                .header("AccId", String.valueOf(config.accid))
                .header("Token", String.valueOf(config.token))
                .post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), text);
            }
            return new Gson().fromJson(text, JsonObject.class);
        }
    }

    private static String endpoint() throws IOException {
        String endpoint = System.getProperty("nos.endpoint");
        if (isEmpty(endpoint)) {
            throw new IOException("no NOS endpoint set (setting nos.endpoint)");
        }
        return endpoint.replaceAll("/+$", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static class HttpException extends IOException {
        final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
