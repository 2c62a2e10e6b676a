package com.drarorel.dossier.xinshulinutil;

import android.content.Context;

import com.drarorel.dossier.http.OkHttpClientFactory;

import org.apache.commons.httpclient.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the old form-style requests (name/value pairs such as m, sessionKey and json) to the
 * server and gives back the answer's body text, or null when the request fails or the server
 * answers with an error status.
 */
public class NetDataFromService {

	private static NetDataFromService instance;

	private NetDataFromService() {
	}

	public static synchronized NetDataFromService getInstance() {
		if (instance == null) {
			instance = new NetDataFromService();
		}
		return instance;
	}

	public static NetDataFromService getInstance(Context context) {
		return getInstance();
	}

	/** Posts the pairs as multipart/form-data, the pair "uploadFile" as the file at that path. */
	public String PostFileByHttp(String url, List<NameValuePair> params) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (NameValuePair pair : params) {
			if (!"uploadFile".equalsIgnoreCase(pair.getName())) {
				body.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
			} else if (pair.getValue() != null) {
				File file = new File(pair.getValue());
				body.addFormDataPart(pair.getName(), file.getName(), RequestBody.create(null, file));
			}
		}
		return execute(new Request.Builder().url(url).post(body.build()).build());
	}

	public String okHttpPost(String url, List<NameValuePair> params) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (NameValuePair pair : params) {
				body.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
			}
		}
		return execute(new Request.Builder().url(url).post(body.build()).build());
	}

	/** Gets the URL with the pairs added as query parameters. */
	public String oKHttpGet(String url, List<NameValuePair> params) {
		HttpUrl parsed = HttpUrl.parse(url);
		if (parsed == null) {
			return null;
		}
		HttpUrl.Builder builder = parsed.newBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				builder.addQueryParameter(pair.getName(), pair.getValue());
			}
		}
		return execute(new Request.Builder().url(builder.build()).get().build());
	}

	private String execute(Request request) {
		try (Response response = OkHttpClientFactory.getDefaultClient().newCall(request).execute()) {
			if (!response.isSuccessful() || response.body() == null) {
				return null;
			}
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
