/*
 * Supplies user request headers to the plugin interface by returning
 * UserSystemUtil.getUserHeader(false) unchanged on each call.
 */
package com.welveza.utils.flutterPlugin;

import com.drarorel.dossier.util.UserSystemUtil;
import com.obleren.cloudplugin.XSLUserInfoPluginInterface;

import java.util.Map;

/**
 * 获取用户请求头信息
 */
public class XSLUserInfoPlugin implements XSLUserInfoPluginInterface {

    @Override
    public Map<String, String> getUserHeader() {
        return UserSystemUtil.getUserHeader(false);
    }
}
