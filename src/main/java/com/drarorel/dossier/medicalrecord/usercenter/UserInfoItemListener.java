/*
 * Opens a tapped user-info item. Items without a URL are ignored. Items marked external open
 * either through the app scheme router or an in-app web view, and all others are handed to Flutter
 * as a navigation request.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.idlefish.flutterboost.FlutterBoost;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.HashMap;
import java.util.Map;

public class UserInfoItemListener implements UserInfoViewListener {


    @Override
    public void userInfoItemClick(Context context, UserInfoResultViewModel item, int position) {
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)){
            return;
        }
        if(item.getStatistics()!=null) {
            int view = item.getStatistics().getViewCount();
        }
        if(item.getAction().equals("external")){
            // Action type "8" goes through XSLScheme; any other external type loads the URL in the
            // web view activity.
            if (item.getActionType().equals("8")) {
                XSLScheme.go(context,item.getUrl());
            } else {
                MedclipsWebViewActivity.start(context, item.getUrl());
            }
        }else {
            // The plugin is fetched from the FlutterBoost engine's registry and called with
            // "flutter_navigator", the URL and isRoot set to true. No result callback is passed.
            Map<String,Object> map = new HashMap<>();
            map.put("url",url);
            map.put("isRoot",true);
            XSLCloudAcadePlugin plugin = (XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class);
            plugin.invokeMethod("flutter_navigator", map, null);
        }
    }

}
