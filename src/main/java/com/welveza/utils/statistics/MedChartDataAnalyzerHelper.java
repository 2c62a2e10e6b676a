/*
 * Collects analytics events for the medical-chart screens: each public method builds a fresh map
 * of event properties from its arguments plus some fixed literals and hands it to
 * MedChartDataAnalyzer under an event key, either a constant or a string literal. A few methods
 * call MedChartDataAnalyzer.trackClick or trackPageView, or DataAnalysisManager directly.
 * trackBannerClick instead returns a reusable Action1 that reports banner clicks through
 * AdService. No state is kept between calls, so the methods can be called in any order.
 */
package com.welveza.utils.statistics;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.welveza.ad.AdService;
import com.welveza.ad.model.BannerInfo;
import com.welveza.medchart.index.events.BannerClicked;
import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class MedChartDataAnalyzerHelper {
    /**
     * 应用解决方案
     */
    public static void trackFollowupApplySolution(String nid, String title) {
        // A new HashMap is built on each call and nothing is shared between methods; the keys are
        // the property names sent with the event, and null arguments are stored as null values.
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", nid);
        map.put("item_title", title);
        // The event key alone identifies the kind of action; the map only carries the details of
        // this occurrence.
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APPLY_SO, map);
    }

    /**
     * 解决方案绑定到患者
     */
    public static void trackSolutionBound(String nid, String title, String patientNid) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", nid);
        map.put("item_title", title);
        // patient_id sits beside the solution's nid and title, so one event links the solution to
        // the patient it was bound to.
        map.put("patient_id", patientNid);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SO_BOUND, map);
    }

    /**
     * 应用宣教素材
     */
    public static void trackApplyResource(String nid, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", nid);
        map.put("item_title", title);
        // The description is a fixed literal, so every apply-resource event carries the same text
        // whoever the caller is.
        map.put("description", "选为我的患教");
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APPLY_RE, map);
    }

    /**
     * 发送宣教
     */
    public static void trackSendEducation(String nid, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "患教详情页");
        map.put("description", "发送患教");
        map.put("item_nid", nid);
        map.put("item_title", title);
        // trackClick takes no event key, so the fixed page and description entries are what tell
        // this click apart from other clicks.
        MedChartDataAnalyzer.trackClick(map);
    }


    /**
     * 搜索结果
     *
     * @param duration 搜索耗时
     */
    public static void trackSearchResult(String key, String item, long duration, int count) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        map.put("item_type", item);
        map.put("result_number", count);
        // Values are stored as given, with no unit conversion; for example ("abc", "so", 120, 5)
        // sends keyword abc, item_type so, result_number 5 and duration 120.
        map.put("duration", duration);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SEARCH, map);
    }

    /**
     * 搜索项点击
     */
    public static void trackSearchItemClick(String key, String itemTitle, String itemNid, int index) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        // The itemTitle argument is sent under the item_type key, so readers of this event find
        // the title there.
        map.put("item_type", itemTitle);
        map.put("index", index);
        map.put("item_nid", itemNid);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SEARCH_Cl, map);
    }

    /**
     * 排序
     */
    public static void trackSortType(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_type", type);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SORT, map);
    }

    /**
     * Shares EVT_KEY_MED_SEARCH with trackRecordSearchByOther; this local variant is told apart by
     * its fixed search_type and by the name_number, diagnosis_number and duration keys.
     */
    public static void trackRecordSearchByNameAndDiagnosis(String key, int nameResultCount, int diagnosisResultCount, long duration) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        map.put("search_type", "客户端搜索");
        map.put("name_number", nameResultCount);
        map.put("diagnosis_number", diagnosisResultCount);
        map.put("duration", duration);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MED_SEARCH, map);
    }

    /**
     * The online variant uses the keys more_number and duration_online, so its count and time
     * never collide with the local search's fields under the same event key.
     */
    public static void trackRecordSearchByOther(String key, int count, long duration) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        map.put("search_type", "联网搜索");
        map.put("more_number", count);
        map.put("duration_online", duration);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MED_SEARCH, map);
    }

    /**
     * Same property layout as trackSearchItemClick, but sent under the medical-record search click
     * key.
     */
    public static void trackMedicalRecordSearchItemClick(String key, String itemTitle, String itemNid, int index) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        map.put("item_type", itemTitle);
        map.put("index", index);
        map.put("item_nid", itemNid);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MED_SEARCH_CLICK, map);
    }

    /**
     * 随访tab未读数量点击
     */
    public static void trackFollowupUnreadMsgCountClick(int unread) {
        Map<String, Object> map = new HashMap<>();
        map.put("description", "随访tab");
        // The raw unread count goes under is_notice, and a count of zero is sent as well.
        map.put("is_notice", unread);
        MedChartDataAnalyzer.trackClick(map);
    }


    /**
     * 清除空间大小
     */
    public static void trackCleanSpace(float size, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("size", size);
        map.put("item_type", type);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CLEAN_SPACE, map);
    }

    /**
     * 保存信息
     */
    public static void trackInfoSave(String nid, String title, String action, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", nid);
        // As in the search item click, the title argument is stored under item_type.
        map.put("item_type", title);
        map.put("action", action);
        map.put("type", type);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_INFO_SAVE, map);
    }

    /**
     * 病历分享发出
     */
    public static void trackShareOut(String nid, String source, String result, String reason) {
        Map<String, Object> map = new HashMap<>();
        // item_type is fixed to the medical-record literal; result and reason are passed through
        // unchanged, including null.
        map.put("item_type", "病历");
        map.put("item_nid", nid);
        map.put("source", source);
        map.put("result", result);
        map.put("reason", reason);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SHARE_OUT, map);
    }

    /**
     * The caller supplies the whole property map; any exception from trackEvent is caught and
     * printed, so a tracking failure never reaches the caller.
     */
    public static void trackEducation(Map<String, Object> params) {
        try {
            String key = MedChartDataAnalyzer.EVT_KEY_MC_SO;
            MedChartDataAnalyzer.trackEvent(key, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRecognize(String page) {
        try {
            String key = MedChartDataAnalyzer.EVT_KEY_MC_VOICE;
            // DataAnalysisManager.track takes alternating key and value arguments here, with
            // action always set to click.
            DataAnalysisManager.getInstance().track(key,
                    "action", "click",
                    "page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call returns a new listener; every BannerClicked it receives reports that banner's id
     * and position through AdService. The report's result is ignored and only its errors are
     * printed.
     */
    public static Action1<? super BannerClicked> trackBannerClick() {
        return (Action1<BannerClicked>) bannerClicked -> {
            BannerInfo banner = bannerClicked.banner;
            AdService.reportBannerClicked(XSLApplicationLike.getInstance(), banner.getBannerId(), bannerClicked.position)
                    .subscribe(reported -> {
                    }, Throwable::printStackTrace);
        };
    }

    public static void trackActivation() {
        // The activation event is sent only when the stored last version is -1; this method never
        // writes that value, so every call made while it stays -1 sends the event again.
        int lastVersion = MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance());
        if (lastVersion == -1) {
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APP_ACTVATION);
        }
    }


    /**
     * 病历分享发出至外部
     */
    public static void trackShare(String source, String recordNid) {
        try {
            // The event key is a plain literal, and the whole body sits in a try so failures are
            // only printed.
            String key = "share";
            HashMap<String, Object> params = new HashMap<>();
            params.put("item_type", "病历");
            params.put("item_nid", recordNid);
            params.put("source", source);
            MedChartDataAnalyzer.trackEvent(key, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打标签或保存标签
     *
     * @param title  标签名
     */
    public static void trackTagSave(String action, String source, String title) {
        // Unlike trackShare, this has no try block, so exceptions from trackEvent reach the
        // caller.
        String key = "tag_save";
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("source", source);
        params.put("title", title);
        MedChartDataAnalyzer.trackEvent(key, params);
    }

    public static void trackDeletePatient(FollowupPatient patient, String source) {
        // patient must be non-null, since its id and name are read without a check.
        String key = "delete";
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_type", "患者");
        params.put("item_nid", patient.getId());
        params.put("item_title", patient.getPatientName());
        params.put("source", source);
        MedChartDataAnalyzer.trackEvent(key, params);
    }

    public static void trackLinkRecordPageView(String title) {
        // The page name is a fixed literal; only the title comes from the caller.
        MedChartDataAnalyzer.trackPageView("关联病历页", title);
    }

    /**
     * 预上传埋点
     */
    public static void trackPreUpload(String actionType, String uid, String recordNid) {
        // Records a pre-upload sync step keyed by the caller's action type, user id and record
        // nid.
        String key = "tech_synchronize_pre_upload";
        HashMap<String, Object> params = new HashMap<>();
        params.put("action_type", actionType);
        params.put("uid", uid);
        params.put("item_nid", recordNid);
        MedChartDataAnalyzer.trackEvent(key, params);
    }

    public static void trackAppResume(String commonName) {
        // Uses the trackEvent overload that takes one property key and value instead of a map.
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APP_RESUME, "class_name", commonName);
    }
}
