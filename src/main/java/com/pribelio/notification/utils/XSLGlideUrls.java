/*
 * Rewrites image URLs so they are fetched through the media-center redirect endpoint with the
 * original address as an encoded sourceUrl parameter, and builds Glide requests for them. When the
 * rewritten address starts with http, getGlideUrl attaches user-center identity headers to the
 * request; otherwise the input URL is loaded unchanged.
 */
package com.pribelio.notification.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.obleren.base.utils.UserCenterUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XSLGlideUrls {
    public static RequestBuilder loadImage(Context context, String url) {
        String redirectUrl = getImgRedirectUrl(context, url);
        // redirectUrl is empty only when url is, so an empty or null url is handed to Glide as is.
        if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.startsWith("http")) {
            return Glide.with(context).load(getGlideUrl(context, redirectUrl));
        }
        return Glide.with(context).load(url);
    }

    public static RequestBuilder loadImage(Context context, String url, RequestOptions requestOptions) {
        String redirectUrl = getImgRedirectUrl(context, url);
        if (!TextUtils.isEmpty(redirectUrl) && url.startsWith("http")) {
            return Glide.with(context).setDefaultRequestOptions(requestOptions).load(getGlideUrl(context, redirectUrl));
        }
        return Glide.with(context).setDefaultRequestOptions(requestOptions).load(url);
    }

    public static GlideUrl getGlideUrl(Context context, String url) {
        // Header values are fetched when this GlideUrl is built, so each load carries the token
        // and ids current at that moment.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                .addHeader("X-Trace-Id", UserCenterUtil.getTraceId())
        .build());
        return glideUrl;
    }

    public static String getImgRedirectUrl(Context context, String url, String sessionId) {
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            // URLs already under the redirect root are returned unchanged, which stops a second
            // wrap.
            if (!url.startsWith(AppUtils.DEFAULT_IMG_REDIRECT_ROOT)) {
                // A null sessionId is concatenated as the text null.
                url = AppUtils.DEFAULT_IMG_REDIRECT_ROOT + "?scene=" + sessionId + "&sourceUrl=" + URLEncoder.encode(url, "UTF-8");
            }
            return url;
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
    }

    public static String getImgRedirectUrl(Context context, String url) {
        // 获取图片的真实地址
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }

            if (!url.startsWith(AppUtils.DEFAULT_IMG_REDIRECT_ROOT)) {
                url = AppUtils.DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(url, "UTF-8");
            }
            return url;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this conversion to an unchecked
            // exception is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
