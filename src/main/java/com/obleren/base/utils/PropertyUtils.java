/*
 * Serves backend addresses and a few SDK settings from one static Properties object that
 * initProperties installs; each getter reads one key or a list of keys and falls back to a
 * built-in default. Single-key getters go through the two-argument getString, which uses
 * Properties.getProperty with a default. Multi-key getters go through the varargs getString, which
 * tries the keys in order and skips empty values. initProperties must run before any getter, since
 * both lookups dereference the shared field.
 */
package com.obleren.base.utils;

import android.text.TextUtils;

import java.util.Properties;

public class PropertyUtils {
    /**
     * Shared by every getter and replaced as a whole by initProperties; the passed object itself
     * is kept, so later changes to it show up in lookups.
     */
    private static Properties properties;

    /**
     * Calling it again switches the source for all later lookups; passing null makes every getter
     * throw NullPointerException.
     */
    public static void initProperties(Properties p) {
        properties = p;
    }

    /**
     * 无线接口地址
     *
     * @return
     */
    public static String getWirelessUrl() {
        // With two string arguments Java picks the fixed-arity overload, so this reads key
        // url.wireless with the URL as default; a key present with an empty value returns empty,
        // not the default.
        return getString("url.wireless", "https://wireless.medhub.example");
    }

    /**
     * 推送接口地址
     *
     * @return
     */
    public static String getPushUrl() {
        return getString("url.push", "https://push.medhub.example");
    }

    /**
     * 首页接口地址
     *
     * @return
     */
    public static String getIndexUrl() {
        return getString("url.index", "https://www.medhub.example");
    }

    /**
     * 服务接口地址
     *
     * @return
     */
    public static String getServiceUrl() {
        return getString("url.service", "https://epocket.medhub.example");
    }

    /**
     * 更新接口地址
     *
     * @return
     */
    public static String getUpdateUrl() {
        return getString("url.update", "https://update.medhub.example");
    }

    /**
     * 医圈接口地址，依次读取 url.quan、url.medical_circle
     *
     * @return
     */
    public static String getQuanUrl() {
        getString("url.quan", "");
        // Three arguments select the varargs overload, so the first string is the default and
        // url.quan is tried before url.medical_circle.
        return getString("https://quan.medhub.example", "url.quan", "url.medical_circle");
    }

    /**
     * 邀请接口地址
     *
     * @return
     */
    public static String getInviteUrl() {
        return getString("url.invite", "https://invite.medhub.example");
    }

    /**
     * 静态资源接口地址
     *
     * @return
     */
    public static String getStaticUrl() {
        return getString("url.static", "https://static.medhub.example");
    }

    /**
     * 积分接口地址
     *
     * @return
     */
    public static String getCreditsUrl() {
        return getString("url.credits", "https://credits.medhub.example");
    }

    /**
     * 运营接口地址
     *
     * @return
     */
    public static String getOperationUrl() {
        return getString("url.operation", "https://operation.medhub.example");
    }

    /**
     * 医疗文书接口地址
     */
    public static String getMedchartUrl() {
        return getString("url.medchart", "https://medchart.medhub.example");
    }

    /**
     * tokenStorage接口地址
     *
     * @return
     */
    public static String getTokenStorageUrl() {
        // url.tokenstorage wins over url.token_storage when it is non-empty; an absent or empty
        // url.tokenstorage falls through to the second key.
        return getString("https://tokenstorage.medhub.example", "url.tokenstorage", "url.token_storage");
    }

    /**
     * S0 imageStorage接口地址
     *
     * @return
     */
    public static String getS0ImgUrl() {
        return getString("url.s0img", "https://s0.imgcdn.example");
    }

    /**
     * S1 imageStorage接口地址
     *
     * @return
     */
    public static String getS1ImgUrl() {
        return getString("url.s1img", "https://s1.imgcdn.example");
    }

    /**
     * tech接口地址
     *
     * @return
     */
    public static String getTechUrl() {
        // Reads url.tech first and url.statistics second, the reverse of getStatisticsUrl: with
        // url.tech=A and url.statistics=B this returns A while getStatisticsUrl returns B; with
        // only one of them set, both return it.
        return getString("https://tech.medhub.example", "url.tech", "url.statistics");
    }

    /**
     * 字典接口地址
     *
     * @return
     */
    public static String getDictUrl() {
        return getString("url.dict", "https://dict.medhub.example");
    }

    /**
     * 用户扩展信息接口地址
     *
     * @return
     */
    public static String getUserExtendUrl() {
        return getString("url.extend", "http://userextend.medhub.example");
    }

    /**
     * 社交接口地址
     *
     * @return
     */
    public static String getSocialUrl() {
        return getString("url.social", "https://social.imgcdn.example");
    }

    /**
     * 用户认证信息接口地址
     *
     * @return
     */
    public static String getUasUrl() {
        return getString("url.uas", "https://uas.medhub.example");
    }

    /**
     * 广告接口地址
     *
     * @return
     */
    public static String getAdUrl() {
        return getString("url.ad", "https://ad.medhub.example");
    }

    /**
     * 医生工作台接口地址
     *
     * @return
     */
    public static String getBusinessUrl() {
        return getString("url.dr_base", "https://drapi.medhub.example");
    }

    /**
     * bm接口地址
     *
     * @return
     */
    public static String getBMUrl() {
        return getString("url.bm_base", "https://bmapi.medhub.example");
    }

    /**
     * xmb接口地址
     *
     * @return
     */
    public static String getXMBUrl() {
        return getString("url.xmb_base", "https://xmb.medhub.example");
    }

    public static String getXMBLongUrl() {
        return getString("url.xmb_long_base", "wss://xmb.medhub.example/mc/long");
    }

    /**
     * 配置中心
     *
     * @return
     */
    public static String getConfigUrl() {
        return getString("url.config_center", "https://config-center.medhub.example");
    }

    public static String getScheduleUrl() {
        return getString("url.schedule", "https://schedule-reminder.medhub.example");
    }

    /**
     * 获取sensorsdata模式，默认debug_off
     *
     * @return
     */
    public static String getSensorsDataDebugMode() {
        return getString("sd.debug_mode", "debug_off");
    }

    /**
     * 获取可视化配置地址
     *
     * @return
     */
    public static String getSensorsDataShareConfigUrl() {
        return getString("sd.share_config_url", "http://sd.medhub.example:8007/api/vtrack/config");
    }

    /**
     * 获取可视化上报地址
     *
     * @return
     */
    public static String getSensorsDataShareUrl() {
        return getString("sd.share_url", "http://sd.medhub.example:8006/sa");
    }

    /**
     * 获取医学知识地址
     */
    public static String getMedicalUrl() {
        return getString("url.medical", "https://medical.imgcdn.example");
    }

    /**
     * 医患沟通新基础地址
     */
    public static String getPatientBaseUrl() {
        return getString("url.patient_base", "https://medchart-patient-api.medhub.example");
    }

    /**
     * 医患沟通内容基础地址
     */
    public static String getPatientContentBaseUrl() {
        return getString("url.patient_content_base", "https://medchart-content-api.medhub.example");
    }

    /**
     * uflow 地址
     *
     * @return
     */
    public static String getUFlowUrl() {
        return getString("url.uflow", "https://uflow.medhub.example");
    }

    /**
     * new gateway 根域名
     */
    public static String getGatewayUrl() {
        return getString("url.gateway", "https://gateway.medhub.example");
    }

    /**
     * xrtc地址
     * @return
     */
    public static String getXrtcUrl(){
        return getString("url.xrtc", "https://xrtc.medhub.example");
    }

    /**
     * 获取圈子地址
     *
     * @return
     */
    public static String getGroupUrl() {
        return getString("url.cooperation_base", "https://medchart-group-api.medhub.example");
    }

    /**
     * 获取反馈地址
     */
    public static String getFeedbackUrl() {
        return getString("https://feedback.medhub.example", "url.feedback", "url.feed_back");
    }

    /**
     * 统计接口地址
     * @return
     */
    public static String getStatisticsUrl() {
        // Same keys and default as getTechUrl in the opposite order, so the two differ only when
        // both keys hold non-empty values.
        return getString("https://tech.medhub.example", "url.statistics",  "url.tech");
    }

    /**
     * 获取用户中心环境，默认PRODUCT
     *
     * @return
     */
    public static String getEnvironmentUserCenter() {
        return getString("env_usercenter", "PRODUCT");
    }

    /**
     * 获取ocean地址
     *
     * @return
     */
    public static String getOceanUrl() {
        return getString("url.ocean", "https://ocean.medhub.example");
    }

    /**
     * 获取证书接口地址
     *
     * @return
     */
    public static String getCert() {
        return getString("url.cert", "https://cert.medhub.example");
    }

    /**
     * 获取wxpage H5地址
     *
     * @return
     */
    public static String getWxpage() {
        return getString("url.wxpage", "https://wxpage.medhub.example");
    }

    /**
     * 获取媒体中心地址
     *
     * @return
     */
    public static String getMediaCenter() {
        return getString("url.media_center", "https://media-center.medhub.example");
    }

    /**
     * 按顺序读取多个键，返回第一个非空值，均为空时返回默认值
     */
    /**
     * The fixed hosts the network diagnosis screen checks first (space-separated).
     */
    public static String[] getDiagnosisTestUrls() {
        // Splits on a single space: the default yields two entries, a configured value with two
        // adjacent spaces yields an empty entry between them, and String.split drops trailing
        // empty entries; an empty configured value yields one empty string.
        return getString("url.diagnosis_test", "https://www.baidu.com/ https://www.app-vendor.example/").split(" ");
    }

    /**
     * Each key is read with an empty default and the first non-empty value wins, so absent keys
     * and keys set to empty are both skipped; with no keys or all empty, defaultValue is returned.
     * Example: keys (a, b) with a empty and b set to x returns x.
     */
    private static String getString(String defaultValue, String... keys) {

        for (int i = 0; i < keys.length; i++) {
            String string = getString(keys[i], "");
            if (!TextUtils.isEmpty(string))
                return string;
        }
        return defaultValue;
    }

    /**
     * Unlike the varargs form, an empty value stored under the key is returned as is; defaultValue
     * is used only when the key is absent, after Properties also checks any defaults table the
     * object was built with.
     */
    private static String getString(String setting, String defaultValue) {
        final String propValue = properties.getProperty(setting, defaultValue);
        return propValue;
    }
}
