/*
 * Wraps the process-wide WebView cookie store. The constructor turns on cookie acceptance, and on
 * Lollipop and later also third-party cookies for the given view. setCookie writes values and
 * persists them, and a static helper wipes every cookie.
 */
package com.welveza.xslwebview.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class XSLCookieManager {

    private final CookieManager cookieManager;
    private Context context;

    public XSLCookieManager(WebView webView) {
        context = webView.getContext();
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public void setCookie(String url, String[] cookie) {
        // From Lollipop on, flush persists the store. Older versions need CookieSyncManager
        // created before sync can run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String value : cookie) {
                cookieManager.setCookie(url, value);
            }
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            for (String value : cookie) {
                cookieManager.setCookie(url, value);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    /**
     * Clears session cookies and then all cookies, then syncs so that older versions also persist
     * the empty store.
     */
    public static void clearCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

}
