/*
 * Holds the service base URLs and two static page links, built from PropertyUtils values when the
 * class is first loaded. The fields are static final, so each value is read once and later
 * property changes do not reach them.
 */
package com.drarorel.usercenter.network;

import com.obleren.base.utils.PropertyUtils;

public class ApiData {


    /**
     * Base URL that UserCenterHttpClient uses for UserDataService: the configured dictionary URL
     * with a fixed path appended.
     */
    public final static String DATA_SERVICE_BASE_URL = PropertyUtils.getDictUrl() + "/cdsw/default/";

    /**
     * 用户权限中心
     */
    public final static String UAS_BASE_URL = PropertyUtils.getUasUrl();

    /**
     * 用户扩展
     */
    public final static String USER_EXTEND_BASE_URL = PropertyUtils.getUserExtendUrl();

    public final static String PRIVACY = PropertyUtils.getWirelessUrl() + "/static/public/privacy.html";

    public final static String CONTACT_SERVICE_URL = PropertyUtils.getWirelessUrl() + "/static/public/contact.html";

}
