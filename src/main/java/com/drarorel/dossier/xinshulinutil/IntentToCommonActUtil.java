/*
 * Starts the in-app web browser screen for a result, passing an optional title and a URL, then
 * plays a push-up transition. Both overloads build the URL the same way; the first also forwards a
 * title colour type under "title_color_key" and stores the title under "param_item", while the
 * second stores it under "param_title".
 */
package com.drarorel.dossier.xinshulinutil;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.URLBrowerActivity;

/**
 * 各类跳转Intent
 */
public class IntentToCommonActUtil
{
    public static void IntentToURLBrowerAct(Activity fromAct, int titleColorType, String paramTitle, String targetURL,
            String userID, int requestCode)
    {
        Intent intent = new Intent();
        if (paramTitle != null)
        {
            intent.putExtra("param_item", paramTitle);
        }
        String url = null;
        // A user ID is appended as a fragment, so "page" with ID "42" becomes "page#userId=42"; a
        // null ID leaves the URL as given.
        if (userID != null)
        {
            url = targetURL + "#userId=" + userID;
        }
        else
        {
            url = targetURL;
        }
        intent.putExtra("url", url);
        intent.putExtra("title_color_key", titleColorType);
        intent.setClass(fromAct, URLBrowerActivity.class);
        fromAct.startActivityForResult(intent, requestCode);
        // The animation override has to follow the start call to apply to this transition.
        fromAct.overridePendingTransition(R.anim.common_push_up_in, R.anim.common_push_up_out);
    }
    
    public static void IntentToURLBrowerAct(Activity fromAct, String paramTitle, String targetURL, String userID, int requestCode)
    {
        Intent intent = new Intent();
        if (paramTitle != null)
        {
            intent.putExtra("param_title", paramTitle);
        }
        String url = null;
        if (userID != null)
        {
            url = targetURL + "#userId=" + userID;
        }
        else
        {
            url = targetURL;
        }
        intent.putExtra("url", url);
        intent.setClass(fromAct, URLBrowerActivity.class);
        fromAct.startActivityForResult(intent, requestCode);
        fromAct.overridePendingTransition(R.anim.common_push_up_in, R.anim.common_push_up_out);
    }
}
