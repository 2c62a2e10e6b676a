/*
 * Supplies the app's service base URLs. A lazily created singleton loads the raw app properties
 * resource once, and each getter returns that file's value for its key, or a hard-coded default
 * when the key is absent. getUrlByKeys resolves many keys at once with a second fallback, the
 * keyForUrl map, and drops keys that end up empty. The environment name comes from the same file.
 */
package com.drarorel.dossier.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * MedclipsPropertyUtil
 * Medclips域名工具
 */
public class MedclipsPropertyUtil {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MedclipsPropertyUtil medclipsPropertyUtil;
    /**
     * Filled once in the constructor. getProperties hands out this same object, so changes made
     * through it affect every getter.
     */
    private Properties properties;

    /**
     * 域名配置与属性的map
     */
    private HashMap<String, String> keyForUrl = new HashMap<String, String>() {
        {
            // Instance initializer of an anonymous HashMap subclass. The map backs only
            // getUrlByKey; the named getters carry their own defaults.
            put("url.www", "https://www.medapp.example");
            put("url.invite", "https://invite.medapp.example");
            put("url.wireless", "https://wireless.medapp.example");
            put("url.php", "https://php.medapp.example");
            put("url.medchart", "https://medchart.medapp.example");
            put("url.wechart", "https://wechart.medapp.example");
            put("url.operation", "https://operation.medapp.example");
            put("url.service", "https://services.medapp.example");
            put("url.credits", "https://credits.medapp.example");
            put("url.static", "https://static.medapp.example");
            put("url.campaign", "https://campaign.medapp.example");
            put("url.statistics", "https://tech.medapp.example");
            put("url.bonus", "https://bonus.medapp.example");
            put("url.medical_circle", "https://quan.medapp.example");
            put("url.user_extend", "https://userextend.medapp.example");
            put("url.attachment_download", "https://medical.medappimg.example");
            put("url.token_storage", "https://tokenstorage.medapp.example");
            put("url.form", "https://form.medapp.example");
            put("url.med_admin", "https://medadmin.medapp.example");
            put("url.comet", "ws://comet.medapp.example");
            put("url.dict", "https://dict.medapp.example");
            put("url.mr_library", "https://epocket.medapp.example");
            put("url.sd_config", "");
            put("url.sd_server", "");
            put("url.pc", "https://pc.medapp.example");
            put("url.wxpage_static", "https://wxpage.medapp.example/static/htmls");
            put("url.wxpage", "https://wxpage.medapp.example");
        }
    };

    /**
     * Runs once, from getInstance, and reads the resource through
     * XSLApplicationLike.getInstance(), which must therefore be set up before the first
     * getInstance call.
     */
    private MedclipsPropertyUtil() {
        Resources res = XSLApplicationLike.getInstance().getResources();
        InputStream raw = res.openRawResource(R.raw.app);
        properties = new Properties();
        try {
            properties.load(raw);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and the failure path.
            IOUtils.closeQuietly(raw);
        }
    }

    public static MedclipsPropertyUtil getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (medclipsPropertyUtil == null) {
            synchronized (MedclipsPropertyUtil.class) {
                if (medclipsPropertyUtil == null) {
                    medclipsPropertyUtil = new MedclipsPropertyUtil();
                }
            }
        }
        return medclipsPropertyUtil;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getWwwUrl() {
        return getString("url.www", "https://www.medapp.example");
    }

    public String getPcUrl() {
        return getString("url.pc", "https://pc.medapp.example");
    }

    public String getInviteUrl() {
        return getString("url.invite", "https://invite.medapp.example");
    }

    public String getWirelessUrl() {
        return getString("url.wireless", "https://wireless.medapp.example");
    }

    public String getFollowupImgUrl() {
        return getString("url.followup_img", "https://followup.medappimg.example");
    }

    public String getMedChartUrl() {
        return getString("url.medchart", "https://medchart.medapp.example");
    }

    public String getUserInfoUrl() {
        return getString("url.user_info", "http://uas.medapp.example/profile/default/user");
    }

    public String getHuariUrl() {
        return getString("url.huari", "https://drapi.medapp.example/api/business/wx-project-entries");
    }

    public String getMedicalRecordLibraryUrl() {
        return getString("url.mr_library", "https://epocket.medapp.example");
    }

    public String getMedicalRecordSearchUrl() {
        return getString("url.mr_library_search", "https://search-epocket.medapp.example");
    }

    /**
     * weChart 提供的接口
     * @return url
     */
    public String getWeChartUrl() {
        return getString("url.wechart", "https://wechart.medapp.example");
    }

    public String getOperationUrl() {
        return getString("url.operation", "https://operation.medapp.example");
    }

    /**
     * 获取配置
     * @param key 配置key值
     * @param defaultStr 默认值
     * @return 获取配置
     */
    private String getString(String key, String defaultStr) {
        // Properties.getProperty returns the default only when the key is absent; a key that is
        // present with an empty value returns that empty string.
        return properties.getProperty(key, defaultStr);
    }

    public String getServiceUrl() {
        return getString("url.service", "https://services.medapp.example");
    }

    public String getCreditsUrl() {
        return getString("url.credits", "https://credits.medapp.example");
    }

    public String getStatisticsUrl() {
        return getString("url.statistics", "https://tech.medapp.example");
    }

    public String getMedCircleUrl() {
        return getString("url.medical_circle", "https://quan.medapp.example");
    }

    public String getUserExtendUrl() {
        return getString("url.user_extend", "https://userextend.medapp.example");
    }

    public String getAttachmentDownloadUrl() {
        return getString("url.attachment_download", "https://medical.medappimg.example");
    }

    public String getTokenStorageUrl() {
        return getString("url.token_storage", "https://tokenstorage.medapp.example");
    }

    public String getFormUrl() {
        return getString("url.form", "https://form.medapp.example");
    }

    public String getMedAdminUrl() {
        return getString("url.med_admin", "https://medadmin.medapp.example");
    }

    public String getCometUrl() {
        return getString("url.comet", "ws://comet.medapp.example");
    }

    public String getDictUrl() {
        return getString("url.dict", "https://dict.medapp.example");
    }

    public String getSocialUrl() {
        return getString("url.social", "https://social.medappimg.example");
    }

    /**
     * 获取分享配置域名
     */
    public String getSdShareConfigUrl() {
        return getString("url.sd_config", "");
    }

    /**
     * 获取分享域名
     */
    public String getSdShareUrl() {
        return getString("url.sd_server", "");
    }

    /**
     * 获取服务的环境
     */
    public String getServiceEnvironment() {
        // With no env key this returns "unknow", so isProdEnvironment is false.
        return getString("env", "unknow");
    }

    /**
     * 返回是否是生产环境下
     */
    public boolean isProdEnvironment() {
        // An exact, case-sensitive match; e.g. "Prod" does not count as production.
        return "prod".equals(getServiceEnvironment());
    }

    public String getFeedBackUrl() {
        return getString("url.feed_back", "https://feedback.medapp.example");
    }

    public String getFollowupUrl() {
        return getString("url.follow_up", "https://followup.medapp.example");
    }

    public String getGoldDataFormat() {
        return getString("url.gold_data_format", "http://caseform.medapp.example");
    }

    public String getReportData() {
        return getString("url.data_report", "https://mp.medapp.example");
    }

    public String getConfigCenter() {
        return getString("url.config_center", "http://config-center.medapp.example");
    }

    public String getWxpageStaticUrl() {
        return getString("url.wxpage_static", "https://wxpage.medapp.example/static/htmls");
    }

    public String getWXpageUrl() {
        return getString("url.wxpage", "https://wxpage.medapp.example");
    }

    public String geUasUrl() {
        return getString("url.uas", "https://uas.medapp.example");
    }

    public String getMediaCenterUrl() {
        return getString("url.media_center", "https://media-center.medapp.example");
    }

    public String getXhcpUrl() {
        return getString("url.xhcp", "https://xhcp.medapp.example");
    }

    /**
     * Resolves the keys in order and keeps only non-empty URLs, so the result can be shorter than
     * the input. For example, url.www plus a key found nowhere gives a one-element array, holding
     * the www value from the file or from keyForUrl. A null array throws NullPointerException at
     * length.
     */
    public String[] getUrlByKeys(String[] urlPathKeys) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < urlPathKeys.length; i++) {
            String url = getUrlByKey(urlPathKeys[i]);
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }

        // Sized to the kept entries, so toArray fills this array in place.
        String[] urls = new String[list.size()];
        list.toArray(urls);

        return urls;
    }

    private String getUrlByKey(String key) {
        //先从本地配置文件读取
        String value = getString(key, "");
        // Checks for empty because getString returns "" both for a missing key and for one set to
        // an empty value; either way the built-in map is tried next, and a key found in neither
        // stays empty.
        if (TextUtils.isEmpty(value) && keyForUrl.containsKey(key)) {
            //本地没有配置的话，再使用内置的默认域名
            value = keyForUrl.get(key);
        }
        return value;
    }
}
