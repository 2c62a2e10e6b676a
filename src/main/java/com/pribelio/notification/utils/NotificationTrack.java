/*
 * Builds property maps for analytics events and sends them through the shared DataAnalysisManager
 * instance under the click or floating_ad event names.
 */
package com.pribelio.notification.utils;

import android.text.TextUtils;

import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

public class NotificationTrack {
    public static String ACTION_FLOAT_CLICK = "float_click";
    public static String ACTION_FLOAT_EXPOSE = "float_expose";


    /**
     * Leaves out any argument that is null or empty, so the event carries only the fields
     * supplied.
     */
    public static void click(String page, String itemId, String itemTitle, String buttonId) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(page)) {
            map.put("page", page);
        }
        if (!TextUtils.isEmpty(itemId)) {
            map.put("item_id", itemId);
        }
        if (!TextUtils.isEmpty(itemTitle)) {
            map.put("item_title", itemTitle);
        }
        if (!TextUtils.isEmpty(buttonId)) {
            map.put("button_id", buttonId);
        }

        DataAnalysisManager.getInstance().track("click", map);
    }

    /**
     * Unlike the four-field overload, both values are put into the map even when null or empty.
     */
    public static void click(String page, String description) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("description", description);
        DataAnalysisManager.getInstance().track("click", map);
    }

    /**
     * Reports a notice-board popup event with fixed channel and type labels; callers here pass
     * ACTION_FLOAT_EXPOSE or ACTION_FLOAT_CLICK as the action.
     */
    public static void floatingAd(long id, String title, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("description", title);
        map.put("banner_id", id);
        map.put("channel", "公告管理弹窗");
        map.put("type", "公告管理");
        map.put("action", action);
        DataAnalysisManager.getInstance().track("floating_ad", map);
    }

}
