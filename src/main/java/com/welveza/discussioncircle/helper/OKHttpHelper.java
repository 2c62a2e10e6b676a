package com.welveza.discussioncircle.helper;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls of the discussion circle (run them off the main thread).
 */
public class OKHttpHelper {

    private static final String TAG = "OKHttpHelper";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs the form to url; the answer's body, or null when the request fails or the server
     * answers with an error status.
     */
    public static String postDataByFrom(String url, RequestBody formBody) {
        Request request = new Request.Builder().url(url).post(formBody).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.d(TAG, "post failed: " + response.code() + " " + url);
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Log.d(TAG, "post failed: " + url, e);
            return null;
        }
    }
}
