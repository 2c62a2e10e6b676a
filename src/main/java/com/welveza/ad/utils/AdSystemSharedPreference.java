/*
 * Stores ad banner lists and a per-ad-type "show tips" flag in the private "ad_system"
 * SharedPreferences file. saveBannerList and getBannerList serialize and deserialize the list with
 * Gson under the same per-user key. showFloatingWindowTips and forbiddenFloatingWindowTips read
 * and write one boolean. Both key families join a prefix, an optional user-id segment taken from
 * UserSystem, and advertsType, so a different user or ad type reads a separate entry.
 */
package com.welveza.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welveza.ad.model.BannerInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdSystemSharedPreference {

    /**
     * Name of the SharedPreferences file that every method here opens in MODE_PRIVATE.
     */
    private static final String AD_SYSTEM = "ad_system";
    /**
     * Key prefix for the banner list; for example user id 42 and advertsType 3 give
     * "banner_list_42_3", and user id -1 gives "banner_list_3".
     */
    private static final String KEY_BANNER_LIST = "banner_list_";
    private static final String KEY_BANNER_SHOWED = "banner_showed_";

    /**
     * 保存广告列表
     *
     * @param context
     * @param bannerList
     */
    public static void saveBannerList(Context context, List<BannerInfo> bannerList, int advertsType) {
        SharedPreferences preferences = context.getSharedPreferences(AD_SYSTEM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The user segment is dropped when getUserId returns -1. The key must be built exactly as
        // in getBannerList, or saved lists are never found.
        editor.putString(KEY_BANNER_LIST + (UserSystem.getUserId(context) == -1 ? "" : UserSystem.getUserId(context) + "_") + advertsType, gson.toJson(bannerList));
        editor.apply();
    }

    /**
     * 获取广告列表
     *
     * @param context
     * @return
     */
    public static List<BannerInfo> getBannerList(Context context, int advertsType) {
        SharedPreferences preferences = context.getSharedPreferences(AD_SYSTEM, Context.MODE_PRIVATE);
        List<BannerInfo> bannerList = null;
        try {
            Gson gson = new Gson();
            TypeToken<ArrayList<BannerInfo>> typeToken = new TypeToken<ArrayList<BannerInfo>>() {
            };
            Type type = typeToken.getType();
            // A missing key yields "", which Gson turns into null rather than throwing. Malformed
            // JSON throws and is swallowed by the catch below.
            bannerList = gson.fromJson(preferences.getString(KEY_BANNER_LIST + (UserSystem.getUserId(context) == -1 ? "" : UserSystem.getUserId(context) + "_") + advertsType, ""), type);
        } catch (Exception ignored) {
        }
        // Callers always receive a non-null list, empty when nothing was saved or parsing failed.
        if (bannerList == null) {
            bannerList = new ArrayList<>();
        }
        return bannerList;
    }

    /**
     * 禁用广告提示
     *
     * @param context
     */
    public static void forbiddenFloatingWindowTips(Context context, int advertsType) {
        String userId = (UserSystem.getUserId(context) == -1 ? "" : UserSystem.getUserId(context) + "_");
        // Writes false, so later showFloatingWindowTips calls for this same user and advertsType
        // return false.
        context.getSharedPreferences(AD_SYSTEM, Context.MODE_PRIVATE).edit().putBoolean(KEY_BANNER_SHOWED + userId + advertsType, false).apply();
    }

    /**
     * 提示用户广告信息
     *
     * @param context
     */
    public static boolean showFloatingWindowTips(Context context, int advertsType) {
        String userId = (UserSystem.getUserId(context) == -1 ? "" : UserSystem.getUserId(context) + "_");
        // Defaults to true, so tips show until forbiddenFloatingWindowTips has stored false under
        // this key.
        return context.getSharedPreferences(AD_SYSTEM, Context.MODE_PRIVATE).getBoolean(KEY_BANNER_SHOWED + userId + advertsType, true);
    }
}
