/*
 * Opens the in-app browser screens for a result. The two URLBrowerActivity overloads put an
 * optional title and the URL in an intent, then start it with the caller's request code and a
 * slide-up animation; only the first also passes a title colour type. The URLBrowerByTitleActivity
 * overloads each delegate to the seven-argument form with nulls, which starts that screen with
 * request code 1 and a slide-left animation.
 */
package com.AlvaTor;

import android.app.Activity;
import android.content.Intent;

import com.AlvaTor.Brower.URLBrowerActivity;
import com.AlvaTor.Brower.URLBrowerByTitleActivity;

public class IntentToCommonActUtil {
    /**
     * 打开内置浏览器的Activity，可传入标题栏颜色类型
     * @param requestCode    startActivityForResult 的请求码
     */
    public static void IntentToURLBrowerAct(Activity context, int titleColorType, String title, String url, String userId, int requestCode) {
        Intent intent = new Intent();

        if (title != null){
            intent.putExtra("param_title", title);
        }

        if (userId != null){
            // The user id becomes a fragment, e.g. url "page" with userId "42" gives
            // "page#userId=42".
            url = url + "#userId=" + userId;
        }
        intent.putExtra("url", url);
        // Only this overload sets title_color_key; the other one leaves the extra absent.
        intent.putExtra("title_color_key", titleColorType);
        intent.setClass(context, URLBrowerActivity.class);
        context.startActivityForResult(intent, requestCode);
        // Called straight after the launch so the transition applies to the activity just started.
        context.overridePendingTransition(R.anim.common_push_up_in, R.anim.common_push_up_out);
    }

    /**
     * 打开内置浏览器的Activity
     * @param requestCode    startActivityForResult 的请求码
     */
    public static void IntentToURLBrowerAct(Activity context, String title, String url, String userId, int requestCode) {
        Intent intent = new Intent();

        if (title != null){
            intent.putExtra("param_title", title);
        }

        if (userId != null){
            url = url + "#userId=" + userId;
        }
        intent.putExtra("url", url);
        intent.setClass(context, URLBrowerActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.common_push_up_in, R.anim.common_push_up_out);
    }

    public static void IntentToURLBrowerByTitleAct(Activity context, String item, String URL, String SessionKey){
        IntentToURLBrowerByTitleAct(context, item, URL, SessionKey, null);
    }

    public static void IntentToURLBrowerByTitleAct(Activity context, String item, String URL, String SessionKey, String refer){
        IntentToURLBrowerByTitleAct(context, item, URL, SessionKey, refer, null, null);
    }

    /**
     * IntentToWebData and ReferInfo are added only when non-null, while source_page is always put
     * even when refer is null; the result comes back with request code 1 for every caller.
     */
    public static void IntentToURLBrowerByTitleAct(Activity context, String item, String URL, String SessionKey, String refer, String IntentToWebData, String ReferInfo){
        Intent intent = new Intent();

        intent.putExtra("param_item", item);
        intent.putExtra("URL", URL);
        intent.putExtra("SessionKey", SessionKey);
        if (IntentToWebData != null)
            intent.putExtra("IntentToWebData", IntentToWebData);
        if (ReferInfo != null)
            intent.putExtra("ReferInfo", ReferInfo);
        intent.putExtra("source_page", refer);

        intent.setClass(context, URLBrowerByTitleActivity.class);
        context.startActivityForResult(intent, 1);
        context.overridePendingTransition(R.anim.common_push_left_in, R.anim.common_push_left_out);
    }
}
