/*
 * Downloads images for Universal Image Loader, sending each request to the address rewritten by
 * AppUrls.getRedirectUrl. Each connection carries the user's security id, user agent, token and a
 * trace id, all taken from UserCenterUtil, as request headers.
 */
package com.drarorel.dossier.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 支持header下载图片
 */
public class ImageLoaderWithHeader extends BaseImageDownloader {
    public ImageLoaderWithHeader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // The base class opens the connection for the rewritten URL, and the headers are added
        // before it is returned to the downloader, which sends the request.
        HttpURLConnection connection = super.createConnection(AppUrls.getRedirectUrl(url), extra);
        connection.setRequestProperty("X-Security-Id", UserCenterUtil.getSecurityId(this.context));
        connection.setRequestProperty("X-User-Agent", UserCenterUtil.getUserAgent(this.context));
        connection.setRequestProperty("X-User-Token", UserCenterUtil.getUserToken(this.context));
        connection.setRequestProperty("X-Trace-Id", UserCenterUtil.getTraceId());
        return connection;
    }
}
