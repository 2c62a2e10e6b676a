/*
 * Configures analytics through DataAnalysisManager with Sensors Data SAConfigOptions and forwards
 * app events to it. init sets up the configuration first, then identifies the user, registers
 * super properties and records the install. The other static methods build property maps from
 * their arguments and pass them to track or trackPage. Property holds the shared property keys
 * plus a few result values, the EVT_KEY fields hold event names, and Source holds text labels.
 */
package com.welveza.utils.statistics;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.welveza.statistics.DataAnalysisManager;
import com.obleren.base.utils.DeviceUuidFactory;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

@SuppressWarnings("WeakerAccess")
public class MedChartDataAnalyzer {

    /**
     * Keys used in event property maps; RESULT_SUCCESS, RESULT_INTERRUPT and RESULT_FAILED are
     * values for the RESULT key rather than keys.
     */
    public static final class Property {
        public static final String ACTION = "action";
        public static final String ITEM_ID = "item_nid";
        public static final String ITEM_TYPE = "item_type";
        public static final String ITEM_VERSION = "item_version";
        public static final String ITEM_TITLE = "item_title";
        public static final String PAGE = "page";
        public static final String URL = "url";
        public static final String DESCRIPTION = "description";
        public static final String SEARCH_TYPE = "search_type";
        public static final String KEYWORD = "keyword";
        public static final String SIZE = "size";
        public static final String RANK = "rank"; // 搜索结果项点击出现的位置
        public static final String INDEX = "index"; // 搜索结果某一项的位置
        public static final String TYPE = "type";
        public static final String RECOMMEND_TYPE = "recommend_type";
        public static final String FEED_STYLE = "feed_style";
        public static final String FEED_TAG = "feed_tag";
        public static final String IS_RECOMMEND = "is_recommend";
        public static final String REASON = "reason";
        public static final String MESSAGE_ID = "message_id";
        public static final String DURATION = "duration";
        public static final String SOURCE = "source";
        public static final String HAVE_LABEL = "have_label";
        public static final Object LABEL = "label";
        public static final String CHANNEL = "channel";
        public static final Object KEYVALUE = "keyvalue"; // 随机流默认值
        public static final String HAVE_SUGGEST = "have_suggest"; // 是否触发咨询，true 或者false
        public static final String RESULT = "result"; // 成功或失败, 成功 success, 失败 failed, 中断 interrupt
        public static final String SEARCH_FILTER = "filter";
        public static final String SEARCH_ORDER = "order";
        public static final String RESULT_NUM = "result_number";
        public static final String RESULT_SUCCESS = "success";
        public static final String RESULT_INTERRUPT = "interrupt";
        public static final String RESULT_FAILED = "failed";
        public static final String OBJECT_ID = "object_id"; // 目标用户 id
        public static final String VERSION = "version";
    }

    // 邀请码
    public static String EVT_KEY_INFO_SAVE = "infor_save";
    /**
     * Event names for trackEvent. The fields are not final, so reassigning one changes the name
     * for every later caller.
     */
    public static String EVT_KEY_APP_ACTVATION = "activation";
    public static String EVT_KEY_APP_RESUME = "app_resume";
    public static String EVT_KEY_CLICK = "click";
    public static String EVT_KEY_SEARCH = "search";
    public static String EVT_KEY_CLEAN_SPACE = "clean_space";

    /**
     * Names with a medchart$ prefix are sent verbatim, and the prefix is part of the event name.
     */
    public static String EVT_KEY_PT_CS = "medchart$conversation";
    public static String EVT_KEY_MED_SEARCH = "med_search";
    public static String EVT_KEY_MED_SEARCH_CLICK = "med_click";
    public static String EVT_KEY_MD_DOWNLOAD = "medchart$synchronize_medrecord";
    public static String EVT_KEY_CLEAN_CACHE = "clean";               // 清缓存
    public static String EVT_KEY_MR_SEARCH = "medchart$search";             // 病历夹内搜索
    public static String EVT_KEY_MC_VOICE = "medchart$voice";              // 语音搜索
    public static String EVT_KEY_SORT = "sort";                       // 搜索结果排序
    public static String EVT_KEY_MC_SO = "medchart$soultion";            // 智能提示
    public static String EVT_KEY_APPLY_SO = "solution_chosen";          // 使用智能提示
    public static String EVT_KEY_SEARCH_Cl = "search_click";             // 搜索结果点击
    public static String EVT_KEY_CREATE_REMIND = "medchart$remind";             // 新建提醒
    public static String EVT_KEY_SO_BOUND = "solution_bound";          // 随机流样式
    public static String EVT_KEY_DELETE_TAG = "unbundle";            // 解绑
    public static String EVT_KEY_PUSH = "push";                         // 推送
    /**
     * Not used by trackShare, which sends the event name "share".
     */
    public static String EVT_KEY_SHARE_OUT = "share_out";                   // 分享
    public static String EVT_KEY_APPLY_RE = "pe_chosen";              // 使用理性建议


    /**
     * Text labels for source values; apart from PUSH and BANNER they are Chinese page names.
     */
    public static final class Source {
        public static final String JOUNAL_LIST_PAGE = "期刊列表页";
        public static final String JOUNAL_LITERATURE_LIST_PAGE = "期刊内的文献列表页";

        // 文献详情页
        public static final String LITERATURE_DETAIL_PAGE = "文献详情页";
        public static final String LITERATURE_GALLERY_DETAIL_PAGE = "文献详情页";

        // 指南列表页
        public static final String GUIDE_LIST_PAGE = "指南列表页";
        // 指南详情页推荐
        public static final String GUIDE_DETAIL_PAGE_RECOMMEND = "指南详情页推荐";
        // 指南详情页
        public static final String GUIDE_DETAIL_PAGE = "指南详情页";

        public static final String PUSH = "push";

        public static final String BANNER = "banner";
        //图书推荐
        public static final String BOOK_COMMEND = "图书推荐";
        // 图书详情页
        public static final String BOOK_DETAIL_PAGE = "图书详情页";
        //图书首页
        public static final String BOOK_HOME = "图书首页";
        // 诊疗圈推荐
        public final static String DISCUSS_CIRCLE = "诊疗圈推荐";
        // 首页
        public final static String HOME_PAGE = "首页";
        // 收藏
        public final static String FAVOURITE = "收藏";
        // 搜索
        public final static String SEARCH = "搜索";
        // 外部浏览器
        public final static String OUT_BROWSER = "外部浏览器";
        // 其他
        public final static String OTHER = "其他";
    }

    /**
     * 初始化数据分析模块
     *
     * @param context         Context
     * @param appName         App名称
     * @param channelSource   App渠道
     * @param userId          用户ID
     */
    public static void init(Context context, String appName, String channelSource, String userId) {
        // The collection URL and the remote-config URL both come from AppUrls. Automatic channel
        // callback events are enabled and SDK logging is turned off.
        SAConfigOptions options = new SAConfigOptions(AppUrls.SENSORS_DATA_SHARE)
                .setRemoteConfigUrl(AppUrls.SENSORS_DATA_SHARE_CONFIG);
        options.enableAutoAddChannelCallbackEvent(true).enableLog(false);

        // Configuration comes first; identification, super properties and the install event are
        // sent only after the manager is initialised.
        DataAnalysisManager.getInstance().initNewConfig(context, options);

        // Raw map built with ArrayMap; these four entries are registered as super properties.
        Map map = new ArrayMap<>();
        map.put("app_name", appName);
        // build_type holds the service environment reported by MedclipsPropertyUtil.
        map.put("build_type", MedclipsPropertyUtil.getInstance().getServiceEnvironment());
        map.put("channel_source", channelSource);
        // The device id is read from the application instance rather than the passed context and
        // prefixed with d:, so a uuid abc123 becomes d:abc123.
        String deviceId = "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance());
        map.put("device_id", deviceId);

        // userId is forwarded unchanged, with no check for null or empty.
        DataAnalysisManager.getInstance().identifyUser(userId);
        DataAnalysisManager.getInstance().registerSuperProperties(map);
        DataAnalysisManager.getInstance().trackAppInstall();
    }

    public static void identifyUser(String userId) {
        DataAnalysisManager.getInstance().identifyUser(userId);
    }

    public static void trackEvent(String eventName, Map<String, Object> properties) {
        // properties must be non-null, because it is logged with toString before tracking.
        LogUtil.d("trackEvent", eventName + ":" + properties.toString());
        DataAnalysisManager.getInstance().track(eventName, properties);
    }

    /**
     * The varargs are forwarded unchanged to DataAnalysisManager.track, and only the event name is
     * logged.
     */
    public static void trackEvent(String eventName, String... properties) {
        LogUtil.d("trackEvent", eventName);
        DataAnalysisManager.getInstance().track(eventName, properties);
    }

    /**
     * Builds a page and description map and sends it as the click event; the three-argument
     * overload adds source.
     */
    public static void trackClick(String page, String description) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, page);
        properties.put(Property.DESCRIPTION, description);
        trackClick(properties);
    }

    public static void trackClick(Map<String, Object> properties) {
        trackEvent(EVT_KEY_CLICK, properties);
    }

    public static void trackClick(String page, String description, String source) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, page);
        properties.put(Property.DESCRIPTION, description);
        properties.put(Property.SOURCE, source);
        trackClick(properties);
    }

    /**
     * Returns a callback that ignores its Void argument and sends the same page and description
     * each time it is invoked; both values are captured when the action is created.
     */
    public static Action1<Void> trackClickAction(String page, String description) {
        return (aVoid) -> MedChartDataAnalyzer.trackClick(page, description);
    }

    /**
     * Logs the full map before passing it to trackPage, so properties must not be null.
     */
    public static void trackPageView(Map<String, Object> properties) {
        LogUtil.d("trackPage", properties.toString());
        DataAnalysisManager.getInstance().trackPage(properties);
    }

    /**
     * Sends page as a single key and value through the two-argument trackPage and, unlike the map
     * overload, logs nothing.
     */
    public static void trackPageView(String page) {
        DataAnalysisManager.getInstance().trackPage(Property.PAGE, page);
    }

    public static void trackPageView(String page, String source) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, page);
        properties.put(Property.SOURCE, source);

        trackPageView(properties);
    }

    /**
     * page is always sent, while source and item_type are added only when StringUtils.isNotBlank
     * accepts them; e.g. ("Home", null, "book") sends page Home and item_type book with no source.
     */
    public static void trackPageView(String page, String source, String item_type) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, page);
        if (StringUtils.isNotBlank(source)) {
            properties.put(Property.SOURCE, source);
        }
        if (StringUtils.isNotBlank(item_type)) {
            properties.put(Property.ITEM_TYPE, item_type);
        }
        trackPageView(properties);
    }

    /**
     * Uses the same deferred pattern as trackClickAction, for page views with a source.
     */
    public static Action1<Void> trackPageViewAction(String page, String source) {
        return (aVoid) -> MedChartDataAnalyzer.trackPageView(page, source);
    }

    public static void trackFloatingWindowShow(String url, String description, int bannerId, String channel) {
        // The event name floating_ad is followed by key and value arguments in turn. The action
        // value float_expose separates exposure from the float_click sent by the click variant,
        // and bannerId goes in as an int.
        DataAnalysisManager.getInstance().track("floating_ad", "action", "float_expose",
                "url", url, "description", description, "banner_id", bannerId, "channel", channel);
    }

    public static void trackFloatingWindowClick(String url, String description, int bannerId, String channel) {
        DataAnalysisManager.getInstance().track("floating_ad", "action", "float_click",
                "url", url, "description", description, "banner_id", bannerId, "channel", channel);
    }

    /**
     * Sends the event share with literal keys that match Property.ITEM_TYPE, ITEM_ID, ITEM_TITLE,
     * CHANNEL and TYPE, so the description parameter is stored under type. Null arguments are put
     * into the map as they are.
     */
    public static void trackShare(String itemType, String itemId, String itemTitle, String channel, String description) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_type", itemType);
        params.put("item_nid", itemId);
        params.put("item_title", itemTitle);
        params.put("channel", channel);
        params.put("type", description);

        DataAnalysisManager.getInstance().track("share", params);
    }
}
