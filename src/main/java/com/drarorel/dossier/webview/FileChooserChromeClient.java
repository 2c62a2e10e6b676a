/*
 * Chrome client that relays page titles and page file requests between a web view and its host
 * activity. onShowFileChooser stores the page's Uri[] callback and starts a system content picker
 * on the activity; the activity must later pass the result to onActivityResultInternal or
 * onChooseResult, which build URIs from the returned intent, hand them to the stored callback once
 * and clear it. The activity is held weakly, and titles go either to an UpdateTitle callback or
 * out as a UI-change broadcast.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.discussioncircle.view.CircleWebView;
import com.welveza.xslimagelib.activity.ShareContinuousCaptureActivity;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.util.BroadcastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileChooserChromeClient extends XSLWebChromeClient {

    /**
     * Request code for the system chooser; distinct from XSLWebViewActivity.TAKE_PICTURE, which
     * the result handlers also accept.
     */
    static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Pending single-URI callback; onChooseResult uses it only while no Uri[] callback is pending.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Pending Uri[] callback from onShowFileChooser; cleared after each delivery, and whether it
     * is set decides which result path onChooseResult takes.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Weak so this client does not keep the activity alive; the activity launches pickers and
     * receives progress.
     */
    private WeakReference<Activity> activityWeakReference;

    private UpdateTitle titleCallback;

    /**
     * Without a title callback, titles are broadcast instead.
     */
    public FileChooserChromeClient(WeakReference<Activity> activityWeakReference){
        super(null);
        this.activityWeakReference = activityWeakReference;
        titleCallback = null;
    }

    public FileChooserChromeClient(WeakReference<Activity> activityWeakReference, UpdateTitle titleCallback){
        super(null);
        this.activityWeakReference = activityWeakReference;
        this.titleCallback = titleCallback;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // With a callback the title goes only there, and the base handling and broadcast are
        // skipped.
        if(titleCallback != null){
            titleCallback.setTitle(title);
            return;
        }
        super.onReceivedTitle(webView, title);
        ArrayMap<String, String> data = new ArrayMap<>();
        // Titles containing a dot are not broadcast: a title like index.html is skipped, while
        // Details is sent as an update_title action.
        if (title.contains(".")) {
            return;
        } else {
            data.put("action", "update_title");
            data.put("update_title", title);
            BroadcastUtil.notifyUIChange(webView.getContext(), data);
        }
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Kept until a result comes back; WebView expects onReceiveValue once per request, even
        // with null, before it opens another chooser.
        uploadMessageAboveL = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // The picker is started with the TAKE_PICTURE code, which the result handlers accept
        // alongside FILE_CHOOSER_RESULT_CODE.
        activityWeakReference.get().startActivityForResult(Intent.createChooser(intent, "File Chooser"), XSLWebViewActivity.TAKE_PICTURE);

        // Returning true tells WebView that the app will deliver the result through
        // filePathCallback.
        return true;

    }

    public void onActivityResultInternal(int resultCode, Intent intent){
        // Does nothing when no request is pending, such as on a second delivery of the same
        // result.
        if(null == uploadMessageAboveL){
            return;
        }
        // Cancellation or a missing intent leaves results null, which tells the page that no file
        // was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && null != intent) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A data string replaces any clip list, so a pick with both yields just that one URI;
            // three clip items and no data string give three URIs.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    private void choosePicture(int type) {
        if (type == 0) {
            openImageChooserActivity();
        } else if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(activityWeakReference.get(), ShareContinuousCaptureActivity.class);
            intent.putExtra("limit", 1);
            activityWeakReference.get().startActivityForResult(intent, XSLWebViewActivity.TAKE_PICTURE);
        }
    }


    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activityWeakReference.get().startActivityForResult(Intent.createChooser(i, XSLApplicationLike.getInstance().getString(R.string.select_file)), FILE_CHOOSER_RESULT_CODE);
    }


    // Legacy file chooser callbacks are intentionally ignored
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * Single-URI path: the chooser code takes the intent's data, while TAKE_PICTURE takes only the
     * first path from the picpaths extra as a file URI.
     */
    private void onActivityResultBelowL(int requestCode, int resultCode, Intent intent) {

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null != uploadMessage) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == XSLWebViewActivity.TAKE_PICTURE) {
            if (uploadMessage != null) {
                Bundle b = intent.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<String> urls = (ArrayList<String>) b.getSerializable("picpaths");
                if (urls == null || urls.isEmpty()) {
                    return;
                }
                Uri result = Uri.fromFile(new File(urls.get(0)));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are left untouched, and so is the pending callback.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != XSLWebViewActivity.TAKE_PICTURE)
            return;
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && null != intent) {

            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }

        } else if (resultCode == XSLWebViewActivity.TAKE_PICTURE && requestCode == XSLWebViewActivity.TAKE_PICTURE) {
            // A result code equal to TAKE_PICTURE means the capture screen returned file paths in
            // picpaths; each becomes a file URI, so two paths give a two-element array.
            @SuppressWarnings("unchecked")
            ArrayList<String> imageUrls = (ArrayList<String>) intent.getExtras().getSerializable("picpaths");
            if (imageUrls != null) {
                results = new Uri[imageUrls.size()];
                for (int i = 0; i < imageUrls.size(); i++) {
                    results[i] = Uri.fromFile(new File(imageUrls.get(i)));
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Entry point for activity results: a pending Uri[] callback selects the array path, otherwise
     * the single-URI path runs.
     */
    public void onChooseResult(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            onActivityResultBelowL(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // this client replaces the web view's own, so the page's progress goes on to the screen that shows it
        if (activityWeakReference.get() instanceof CircleWebView.WebViewListener) {
            ((CircleWebView.WebViewListener) activityWeakReference.get()).onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Lets the owner receive page titles directly instead of through the broadcast.
     */
    interface UpdateTitle{
        void setTitle(String title);
    }
}
