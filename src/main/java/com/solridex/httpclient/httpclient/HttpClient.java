package com.solridex.httpclient.httpclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP calls on OkHttp. The listener is called on OkHttp's worker thread; callers
 * post to their own handler.
 */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static volatile int timeout = 10000;

    /** Connect, read and write timeout of the next requests, in milliseconds. */
    public static void setTimeout(int millis) {
        timeout = millis;
    }

    private static OkHttpClient client() {
        return CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /** POSTs the body with the given headers; its media type is the Content-Type header (JSON if none). */
    public static void RequestPOST(String url, Map<String, String> headers, String body, final onSimpleCallbackListener listener) {
        Request.Builder builder;
        try {
            builder = request(url, headers);
        } catch (IllegalArgumentException e) {
            listener.onError(null, e);
            return;
        }
        String type = headers == null ? null : headers.get("Content-Type");
        MediaType mediaType = MediaType.parse(type == null ? "application/json;charset=utf-8" : type);
        builder.post(RequestBody.create(mediaType, body == null ? "" : body));
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse result;
                try {
                    result = new HttpResponse(response.body().bytes());
                } catch (IOException e) {
                    listener.onError(null, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(result, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    listener.onSuccess(result);
                } catch (Exception e) {
                    listener.onError(result, e);
                }
            }
        });
    }

    /**
     * GETs a file into a temporary file, reporting onProcess(file, total, current) as it arrives,
     * then onSuccess(response, downloadFile); the caller moves it with DownloadFile.saveToFile.
     */
    public static void RequestGetFile(final String url, Map<String, String> headers, final onSimpleCallbackListener listener) {
        Request.Builder builder;
        try {
            builder = request(url, headers);
        } catch (IllegalArgumentException e) {
            listener.onError(null, e);
            return;
        }
        client().newCall(builder.get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse result = new HttpResponse(null);
                File temp = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    temp = File.createTempFile("download", ".tmp");
                    int total = (int) body.contentLength();
                    int current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            listener.onProcess(temp, total, current);
                        }
                    }
                    listener.onSuccess(result, new DownloadFile(temp, DownloadFile.nameOf(response, url)));
                } catch (Exception e) {
                    if (temp != null) {
                        temp.delete();
                    }
                    listener.onError(result, e);
                }
            }
        });
    }
}
