/*
 * Bridges two JavaScript-callable functions to native screens: exec routes openPhoneAuth to a
 * webview scheme URL built from authPhoneUrl and openIdCardAuth to a fixed scheme route, and
 * reports any other function name back through the caller's callback as nonexistent.
 */
package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.xDesign.scheme.XSLScheme;

public class XSLAuthPlugin extends XSLWebViewPlugin {
    private static final String NAME = "XSLAuthPlugin";

    public static final String FUNCTION_OPEN_ID_CARD = "openIdCardAuth";
    public static final String FUNCTION_OPEN_PHONE = "openPhoneAuth";
    /**
     * Computed once when the class loads; because it is public and not final, reassigning it
     * changes the URL used by later openPhoneAuth calls.
     */
    public static String authPhoneUrl = PropertyUtils.getWxpage() + "/phone-verify";

    public XSLAuthPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Override
    @Deprecated

    public String getPluginName() {
        return XSLAuthPlugin.NAME;
    }

    @Override
    public void exec(String callbackId, String functionName, String params) {
        switch (functionName) {
            case FUNCTION_OPEN_PHONE:
                // authPhoneUrl is appended as the url query value without encoding.
                XSLScheme.go(coreWebView.getContext(), "xsl-app://webview/open?url=" + authPhoneUrl);
                break;
            case FUNCTION_OPEN_ID_CARD:
                XSLScheme.go(coreWebView.getContext(), "xsl-app://revenue/idCard");
                break;
            default:
                reportFunctionNotExists(callbackId);
        }
    }
}
