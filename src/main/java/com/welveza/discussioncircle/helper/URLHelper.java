/*
 * Decides whether a URL should be skipped when serving cached assets.
 */
package com.welveza.discussioncircle.helper;

public class URLHelper {
    public static final String QUAN_WELVEZA_COM = "assets.medcircle.example";
    /**
     * Returns false only for a URL that contains the asset host and ends in ".js" or ".css"; every
     * other URL returns true.
     */
    public static boolean isNotAssetURL(String url) {
        boolean result = true;
        if (url.contains(URLHelper.QUAN_WELVEZA_COM)) {
            // 资源主机
            if (url.endsWith(".js") || url.endsWith(".css")) {
                // js || css 文件
                result = false;
            }
        }
        return result;
    }
}
