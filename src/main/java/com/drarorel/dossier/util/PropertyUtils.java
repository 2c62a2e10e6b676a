/*
 * Supplies service base URLs and the environment name from a properties file bundled as the raw
 * resource app. A single lazily created instance loads the file once, in its constructor. Each
 * getter reads one key and falls back to a hard-coded default when the key is absent. getUrlBykeys
 * resolves several keys at once, uses the keyForUrl table as a second fallback and drops any key
 * that still resolves to an empty string.
 */
package com.drarorel.dossier.util;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PropertyUtils {
    private static volatile PropertyUtils propertyUtils;
    private Properties properties;
    /**
     * Fallback table used only by getUrlBykey, after the properties file gives an empty or missing
     * value. The url.sd_config and url.sd_server entries are empty, so those keys yield nothing
     * unless the file supplies them.
     */
    private HashMap<String, String> keyForUrl = new HashMap<String, String>() {{

        put("url.www", "https://www.medrecords.example");
        put("url.invite", "https://invite.medrecords.example");
        put("url.wireless", "https://wireless.medrecords.example");
        put("url.php", "https://php.medrecords.example");
        put("url.medchart", "https://medchart.medrecords.example");
        put("url.wechart", "https://wechart.medrecords.example");
        put("url.operation", "https://operation.medrecords.example");
        put("url.service", "https://services.medrecords.example");
        put("url.credits", "https://credits.medrecords.example");
        put("url.static", "https://static.medrecords.example");
        put("url.campaign", "https://campaign.medrecords.example");
        put("url.statistics", "https://tech.medrecords.example");
        put("url.bonus", "https://bonus.medrecords.example");
        put("url.medical_circle", "https://quan.medrecords.example");
        put("url.user_extend", "https://userextend.medrecords.example");
        put("url.attachment_download", "https://medical.medrecords-img.example");
        put("url.token_storage", "https://tokenstorage.medrecords.example");
        put("url.form", "https://form.medrecords.example");
        put("url.med_admin", "https://medadmin.medrecords.example");
        put("url.comet", "ws://comet.medrecords.example");
        put("url.dict", "https://dict.medrecords.example");
        put("url.sd_config", "");
        put("url.sd_server", "");

    }};

    private PropertyUtils() {
        XSLApplication application = XSLApplication.getInstance();
        InputStream inputStream = application.getResources().openRawResource(R.raw.app);
        // properties is created before load, so if reading the resource throws, the object keeps
        // whatever was read, possibly nothing, and the getters fall back to their defaults.
        properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the stream is closed on both the success and the failure path.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public static PropertyUtils getInstance() {

        // Creates the instance on the first call; later calls that see it set get the same object
        // and do not reload the file.
        if (propertyUtils == null) {
            propertyUtils = new PropertyUtils();
        }
        return propertyUtils;
    }

    public String getWwwUrl() {
        return getString("url.www", "https://www.medrecords.example");
    }

    public String getInviteUrl() {

        return getString("url.invite", "https://invite.medrecords.example");
    }

    public String getWirelessUrl() {

        return getString("url.wireless", "https://wireless.medrecords.example");
    }

    public String getPhpUrl() {

        return getString("url.php", "https://php.medrecords.example");
    }

    public String getMedChartUrl() {

        return getString("url.medchart", "https://medchart.medrecords.example");
    }

    public String getWeChartUrl() {

        return getString("url.wechart", "https://wechart.medrecords.example");
    }

    public String getOperationUrl() {

        return getString("url.operation", "https://operation.medrecords.example");
    }


    private String getString(String propertyKey, String propertyDefault) {
        // Properties.getProperty returns the default only when the key is absent; a key present
        // with an empty value returns "" rather than the default.
        return properties.getProperty(propertyKey, propertyDefault);
    }

    public String getServiceUrl() {
        return getString("url.service", "https://services.medrecords.example");
    }

    public String getCreditsUrl() {
        return getString("url.credits", "https://credits.medrecords.example");
    }

    public String getStaticUrl() {
        return getString("url.static", "https://static.medrecords.example");
    }

    public String getCampaignUrl() {
        return getString("url.campaign", "https://campaign.medrecords.example");
    }

    public String getStatisticsUrl() {
        return getString("url.statistics", "https://tech.medrecords.example");
    }

    public String getBonusUrl() {
        return getString("url.bonus", "https://bonus.medrecords.example");
    }

    public String getMedCircleUrl() {
        return getString("url.medical_circle", "https://quan.medrecords.example");
    }

    public String getUserExtendUrl() {
        return getString("url.user_extend", "https://userextend.medrecords.example");
    }

    public String getAttachmentDownloadUrl() {
        return getString("url.attachment_download", "https://medical.medrecords-img.example");
    }

    public String getTokenStorageUrl() {
        return getString("url.token_storage", "https://tokenstorage.medrecords.example");
    }

    public String getFormUrl() {
        return getString("url.form", "https://form.medrecords.example");
    }

    public String getMedAdminUrl() {
        return getString("url.med_admin", "https://medadmin.medrecords.example");
    }

    public String getCometUrl() {
        return getString("url.comet", "ws://comet.medrecords.example");
    }

    public String getDictUrl() {
        return getString("url.dict", "https://dict.medrecords.example");
    }

    public String getSdShareConfigUrl() {
        return getString("url.sd_config", "");
    }

    public String getSdShareUrl() {
        return getString("url.sd_server", "");
    }

    public String getServiceEnvironment() {
        // A missing env key yields the literal "unknow".
        return getString("env", "unknow");
    }

    public String[] getUrlBykeys(String[] key) {
        List<String> tempUrl = new ArrayList<>();
        // Worked example: for {"url.sd_config", "url.www"} with neither key in the file, the first
        // resolves to "" and is dropped, and the second comes from keyForUrl, so a one-element
        // array is returned. The output keeps input order but may be shorter than key.
        for (int i = 0; i < key.length; i++) {
            String url = getUrlBykey(key[i]);
            if (!TextUtils.isEmpty(url)) {
                tempUrl.add(url);
            }
        }
        String[] urls = new String[tempUrl.size()];
        tempUrl.toArray(urls);
        return urls;
    }

    private String getUrlBykey(String key){
        // Passing "" as the default makes an absent key and an empty value look the same, so both
        // reach the keyForUrl lookup; keys unknown to both sources return "".
        String url = getString(key, "");
        if (TextUtils.isEmpty(url)){
            if (keyForUrl.containsKey(key)) {
                url = keyForUrl.get(key);
            }
        }
        return url;
    }
}
