/*
 * Sends click analytics events to the shared analysis manager singleton, with page, description
 * and optional type or item fields keyed by the names in Property. The first two helpers pass keys
 * and values as alternating arguments, and the detail helper builds a map instead.
 */
package com.obleren.userinfoconfig.util;

import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyzerUtils
{
    public static void trackClickPageType(String page, String description, String type)
    {
        DataAnalysisManager.getInstance().trackClick(Property.PAGE, page, Property.DESCRIPTION, description,
                Property.TYPE, type);
    }

    public static void trackClickPage(String page, String description)
    {
        DataAnalysisManager.getInstance().trackClick(Property.PAGE, page, Property.DESCRIPTION, description);
    }

    /**
     * Puts four fields into a new map and tracks them under the event name "click".
     */
    public static void trackClickPageDetail(String page, String description, String itemId, String itemTitle)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(Property.PAGE, page);
        params.put(Property.DESCRIPTION, description);
        params.put(Property.ITEM_ID, itemId);
        params.put(Property.ITEM_TITLE, itemTitle);
        DataAnalysisManager.getInstance().track("click", params);
    }


    /**
     * The ITEM_ID constant records its value under the key "item_nid".
     */
    public static final class Property
    {
        public static final String PAGE = "page";
        public static final String DESCRIPTION = "description";
        public static final String TYPE = "type";
        public static final String ITEM_ID = "item_nid";
        public static final String ITEM_TITLE = "item_title";
        public static final String ITEM_TYPE = "item_type";
    }
}
