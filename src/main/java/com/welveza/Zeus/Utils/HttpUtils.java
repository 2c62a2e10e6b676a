package com.welveza.Zeus.Utils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

    /** Posts the parameters as a form; returns the body, or null when the answer is not 2xx. */
    public static String okHttpPost(String url, List<BasicNameValuePair> parameters) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (BasicNameValuePair p : parameters) {
            form.add(p.getName(), p.getValue() == null ? "" : p.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            return null;
        }
        return response.body().string();
    }
}
