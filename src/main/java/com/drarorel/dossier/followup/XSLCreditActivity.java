/*
 * Opens the credits page of CreditActivity with a URL built from the user token and the app
 * version, and sets up the title bar and the share action. go() builds the URL and passes it under
 * the "url" extra.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.CreditActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;

/**
 * Desc： 积分主页面
 */
public class XSLCreditActivity extends CreditActivity {

    public static String getUrl() {
        return AppUrls.XSL_CREDITS_URL + getXSLParams();
    }

    /**
     * Builds the query string in a fixed order: sessionKey, clientType, clientVer, appKey. The
     * values are concatenated without URL encoding, and a null token becomes the text "null".
     */
    private static String getXSLParams() {
        String result = "?sessionKey=";

        result += UserSystemUtil.getUserToken();
        result += "&clientType=android";

        // If the version lookup throws, the clientVer parameter is left out, and appKey is still
        // appended.
        try {
        result += "&clientVer=" + XSLApplicationLike.appVersionInfo().versionName;
        } catch (Exception e) {
        e.printStackTrace();
        }

        result += "&appKey=YOUR_APP_KEY";

        return result;
    }

    public static void go(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, XSLCreditActivity.class);
        intent.putExtra("url", getUrl());
        context.startActivity(intent);
    }

    @Override
    public void initTitleBar(final ViewHolder viewHolder) {
        viewHolder.titleContainer = View.inflate(this, R.layout.back_title_layout, null);
        viewHolder.title = (TextView) viewHolder.titleContainer.findViewById(R.id.back_title_title);
        viewHolder.back = viewHolder.titleContainer.findViewById(R.id.back_title_back);
        // A share click passes the page's url, logo, title and text to ShareUtils. A login click
        // does nothing.
        setOnShareOrLoginListener(new CreditsListener() {
            @Override
            public void onShareClick(String actionUrl, String actionLogo, String title, String content) {
                ShareUtils.doUmengShare(XSLCreditActivity.this, title, content, actionUrl, actionLogo, new ShareListener());
            }

            @Override
            public void onLoginClick() {

            }
        });
    }
}
