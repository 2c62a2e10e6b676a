/*
 * Routes URL strings either to SchemeAction handlers registered by host name or, for any other
 * URL, to an external activity through an ACTION_VIEW intent. The app's own scheme is chosen from
 * the app name reported by PackageUtil, and xsl-app is accepted in every app. Handlers live in a
 * static map, so they must be added through addScheme before go or dispatch can reach them.
 */
package com.obleren.xDesign.scheme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import com.obleren.base.utils.PackageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for scheme calls
 */
public class XSLScheme {

    private XSLScheme(){}

    private static String SCHEME_APP = "xsl-app";
    private static String SCHEME_EPOCKET = "xsl-epocket";
    private static String SCHEME_HOSPITAL = "xsl-hospital";
    private static String SCHEME_MEDCHAT = "xsl-medchart";
    private static String SCHEME_MEDCLIPS = "xsl-medclips";


    /**
     * Shared by all callers and keyed by host; registering a second action with the same host
     * replaces the first.
     */
    private static Map<String, SchemeAction> schemeMap = new HashMap<>();

    public static void addScheme(SchemeAction schemeAction) {
        schemeMap.put(schemeAction.getHostName(), schemeAction);
    }

    /**
     * App scheme URLs are dispatched to registered actions, anything else is opened via ACTION_VIEW.
     * @param context context
     * @param url url
     */
    public static void go(Context context, String url) {
        // Null or empty URLs are ignored without parsing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (url.startsWith(getScheme(context)) || url.startsWith(SCHEME_APP)) {
            dispatch(context, uri);
        } else {
            go(context, uri);
        }
    }

    /**
     * Opens a regular URL
     * @param context context
     * @param uri uri
     */
    private static void go(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // Tags the intent with this package name so a browser can tell which app sent it.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // not much we can do then
            Log.w("Scheme", "Actvity was not found for intent, " + intent.toString());
        }
    }

    public static void dispatch(Context context, Uri uri) {
        String host = uri.getHost();
        // A host with no registered action is dropped silently.
        SchemeAction schemeAction = schemeMap.get(host);
        if (schemeAction != null) {
            schemeAction.doAction(context, uri);
        }
    }

    private static String getScheme(Context context) {
        String AppName = PackageUtil.getAppName(context);
        switch (AppName) {
            case "medchart":
                return SCHEME_MEDCHAT;
            case "epocket":
                return SCHEME_EPOCKET;
            case "hospital_online":
                return SCHEME_HOSPITAL;
            case "medclips_plus":
                return SCHEME_MEDCLIPS;
        }
        // App names not matched above use the generic xsl-app scheme.
        return SCHEME_APP;
    }
}
