package com.welveza.Zeus.Utils;

import com.obleren.base.utils.PropertyUtils;

/**
 * Server addresses of the patch loader; the host comes from the app's settings (url.update).
 */
public class ApiData {

    public static final String HOTFIX_URL = PropertyUtils.getUpdateUrl() + "/api/hotfix/patch";
}
