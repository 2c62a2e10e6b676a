/*
 * Holds two service URLs, read from PropertyUtils once, when the class first loads.
 */
package com.welveza.xslimagelib.network;

import com.obleren.base.utils.PropertyUtils;

public class AppUrls {
    public static final String UPLOAD_TOKEN =
            PropertyUtils.getTokenStorageUrl() + "/uploadToken";

    public static final String QINIU_SOCIAL_URL = PropertyUtils.getSocialUrl();
}
