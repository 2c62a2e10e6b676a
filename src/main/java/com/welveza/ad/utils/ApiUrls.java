/*
 * Holds the ad service base URL, read from PropertyUtils once during class initialization.
 */
package com.welveza.ad.utils;

import com.obleren.base.utils.PropertyUtils;

public class ApiUrls {

    public static final String AD_SERVICE_BASE_URL = PropertyUtils.getAdUrl();
}
