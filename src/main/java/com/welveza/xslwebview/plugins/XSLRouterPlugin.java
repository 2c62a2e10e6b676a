/*
 * Handles page script requests to open an in-app route: for open, exec reads the url from params
 * and hands it, with the activity, to XSLScheme.go.
 */
package com.welveza.xslwebview.plugins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.obleren.xDesign.scheme.XSLScheme;

/**
 * AppRouter plugin, 主要实现了 唤起 App 的功能
 */
public class XSLRouterPlugin extends XSLWebViewPlugin{

    private static final String ROUTER_OPEN = "open";

    /**
     * Holds the callback id of the latest exec call, exposed by getCallbackId; this class sends no
     * reply itself.
     */
    private String callbackId = "";
    public XSLRouterPlugin(XSLWebViewInterface xslwv) {
        super(xslwv);
    }
    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        this.callbackId = callbackId;
        // Function names other than open are ignored.
        switch (function) {
            case ROUTER_OPEN:
                JsonObject paramsJson = JsonParser.parseString(params).getAsJsonObject();
                String url = paramsJson.get("url").getAsString();
                XSLScheme.go(activity,url);
                break;
        }
    }




    @Override
    public String getPluginName() {
        return "XSLRouterPlugin";
    }


}
