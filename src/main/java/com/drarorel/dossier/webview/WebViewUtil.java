package com.drarorel.dossier.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.drarorel.dossier.util.LogUtil;

/** What the app's web pages do with links that are no web page, and with downloads. */
public class WebViewUtil {

    /**
     * Web addresses stay in the page (false); other schemes (tel:, mailto:, sms:, app links) go to
     * the app that handles them (true).
     */
    public static boolean urlLoading(Activity activity, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || url.startsWith("javascript:") || url.startsWith("about:")) {
            return false;
        }
        if (activity == null) {
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.w("WebViewUtil", "no app for " + url);
        }
        return true;
    }

    /** Hands a file of the page to the system's download manager (into Downloads). */
    public static void download(Activity activity, String url, String contentDispositionOrMime, String pageUrl) {
        if (activity == null || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        String mime = contentDispositionOrMime != null && contentDispositionOrMime.contains("/")
                && !contentDispositionOrMime.contains("=") ? contentDispositionOrMime : null;
        String fileName = URLUtil.guessFileName(url, mime == null ? contentDispositionOrMime : null, mime);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (pageUrl != null) {
            request.addRequestHeader("Referer", pageUrl);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }
}
