/*
 * Opens web content from scheme URIs with host webview. /open shows the url query parameter in an
 * in-app web view chosen by the browser parameter. /openBrowser hands the url to whichever app
 * handles ACTION_VIEW.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.welveza.xslwebview.CreditMarketWebViewActivity;
import com.obleren.xDesign.scheme.SchemeAction;

public class WebviewSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "webview";
    private static final String URI_PATH_OPEN = "/open";
    private static final String URI_PATH_OPEN_BROWSER = "/openBrowser";
    private static final String PATH_OPEN_CREDIT_MARKET = "creditMarket";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        if (URI_PATH_OPEN.equals(path)) {
            String browser = uri.getQueryParameter("browser");

            // A missing or empty browser parameter selects the default MedclipsWebViewActivity.
            // browser=creditMarket selects CreditMarketWebViewActivity, and any other value opens
            // nothing.
            if (TextUtils.isEmpty(browser)) {
                MedclipsWebViewActivity.start(context, uri.getQueryParameter("url"));
                return;
            }

            if (browser.equals(PATH_OPEN_CREDIT_MARKET)) {
                CreditMarketWebViewActivity.start(context, uri.getQueryParameter("url"));
            }
        } else if (URI_PATH_OPEN_BROWSER.equals(path)) {
            // Failures here, such as no installed app being able to handle the intent, are caught
            // and printed, and the call returns without opening anything.
            try {
                Uri url = Uri.parse(uri.getQueryParameter("url"));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
