/*
 * Handles scheme URIs on the "ui" host by choosing an operation from the URI path and reading its
 * options from query parameters. A show request maps the "type" parameter to one of the toast
 * styles. A hide request dismisses the loading dialog held in the xLoading field, but only if that
 * dialog is showing.
 */
package com.obleren.xDesign.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

/**
 * UI actions (toast display / hiding)
 */
public class UISchemeAction implements SchemeAction {


    public static final String URI_HOST_NAME                    = "ui";

    private static final String URI_PATH_SHOW_TOAST                = "/showToast";
    private static final String URI_PATH_HIDE_TOAST               = "/hideToast";


    private static final String TOAST_TYPE_SUCCESS = "success";
    private static final String TOAST_TYPE_ERROR   = "error";
    private static final String TOAST_TYPE_WARN    = "warn";
    private static final String TOAST_TYPE_INFO    = "info";

    /**
     * Loading dialog that hideToast dismisses; it is cleared after dismissal, so a second hide
     * request does nothing.
     */
    private XLoading xLoading;

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }

    @Override
    public void doAction(Context context, Uri uri) {
        // Paths are compared exactly, so any other path, or a null one, is ignored without error.
        String path = uri.getPath();
        if (URI_PATH_SHOW_TOAST.equals(path)) {
            showToast(context, uri);
        } else if (URI_PATH_HIDE_TOAST.equals(path)) {
            hideToast();
        }
    }

    private void showToast(Context context, Uri uri) {
        String toastType = uri.getQueryParameter("type");
        // desc is passed on unchanged, so it is null when the parameter is absent.
        String desc = uri.getQueryParameter("desc");
        // A missing or empty type falls back to the info style. An unknown value also reaches the
        // default branch, so "type=foo&desc=Hi" shows a plain text toast.
        if (TextUtils.isEmpty(toastType)) {
            toastType = TOAST_TYPE_INFO;
        }
        switch (toastType) {
            case TOAST_TYPE_SUCCESS:
                XToast.makeSuccess(context, desc);
                break;
            case TOAST_TYPE_ERROR:
                XToast.makeFailure(context, desc);
                break;
            case TOAST_TYPE_WARN:
                XToast.makeWarn(context, desc);
                break;
            case TOAST_TYPE_INFO:
            default:
                XToast.makeText(context, desc).show();
                break;
        }
    }

    private void hideToast() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
            xLoading = null;
        }
    }

}
