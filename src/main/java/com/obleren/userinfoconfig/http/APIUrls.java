/*
 * Builds image addresses that go through the media center's redirect endpoint. The base addresses
 * are read from configuration once, when the class loads. getRedirectUrl wraps a remote address as
 * a UTF-8 encoded sourceUrl query parameter. It returns empty addresses, addresses starting with
 * "file", and already-wrapped addresses unchanged.
 */
package com.obleren.userinfoconfig.http;

import android.content.Context;
import android.text.TextUtils;

import com.obleren.base.utils.PropertyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIUrls {
    public static final String BASE_URL = PropertyUtils.getConfigUrl();
    public static final String MEDIA_CENTER_URL = PropertyUtils.getMediaCenter();
    public static final String DEFAULT_IMG_REDIRECT_ROOT = MEDIA_CENTER_URL + "/oss/client/available_url_redirect";

    public static String getRedirectUrl(Context context, String source) {

        try {
            if (TextUtils.isEmpty(source)) {
                return source;
            }

            // The contains check stops a second call from wrapping an already-wrapped address
            // again.
            if (!source.startsWith("file") && !source.contains(DEFAULT_IMG_REDIRECT_ROOT)) {
                return DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(source, "UTF-8");
            } else {
                return source;
            }

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
