/*
 * Returns false only for URLs that contain the host constant and end in .js or .css; every other
 * URL counts as not an asset.
 */
package com.welveza.xslwebview.util;

public class URLHelper {

    public static final String QUAN_WELVEZA_COM = "community.example";

    public static boolean isNotAssetURL(String url) {
        if (!url.contains(QUAN_WELVEZA_COM)) {
            return true;
        }
        if (url.endsWith(".js") || url.endsWith(".css")) {
            return false;
        }
        return true;
    }
}
