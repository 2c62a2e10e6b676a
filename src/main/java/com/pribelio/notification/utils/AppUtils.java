/*
 * Holds the base address that image URLs are routed through for redirection.
 */
package com.pribelio.notification.utils;

import com.obleren.base.utils.PropertyUtils;

public class AppUtils {
    public static final String DEFAULT_IMG_REDIRECT_ROOT = PropertyUtils.getMediaCenter() + "/oss/client/available_url_redirect";
}
