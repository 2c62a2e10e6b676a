package com.AlvaTor.netdata;

import android.content.Context;

import org.apache.commons.httpclient.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of the library's servlet clients: each call posts its parameters as a form to the
 * service address and returns the response body (null when the server does not answer 200).
 */
public abstract class AbstractHttpService {

	protected Context context;

	public AbstractHttpService(Context context) {
		this.context = context;
	}

	/** Throws when a required parameter is missing, so the call is not sent. */
	protected void checkNullParams(String... params) {
		for (String param : params) {
			if (param == null) {
				throw new IllegalArgumentException("missing parameter");
			}
		}
	}

	/** Posts the parameters url-encoded (UTF-8) to url. */
	public String getDataByHttp(String url, List<NameValuePair> nameValuePairs) {
		StringBuilder form = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			for (NameValuePair pair : nameValuePairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Posts the parameters as multipart; the part named uploadFile carries a file. */
	public abstract String PostFileByHttp(String url, List<NameValuePair> nameValuePairs);
}
