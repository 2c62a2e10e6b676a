/*
 * Base class for a wallet bridge that checks the call's parameters parse as a JSON object, then
 * leaves pushXslcoinDetailPage to a subclass. Unknown function names are reported back to the
 * page.
 */
package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XSLWalletPlugin extends XSLWebViewPlugin {
    private static final String NAME = "XSLWalletPlugin";
    public static final String FUNCTION_PUSH_XSLCOINDETAIL_PAGE = "pushXslcoinDetailPage";

    public XSLWalletPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Deprecated
    @Override
    public String getPluginName() {
        return NAME;
    }

    @Override
    public void exec(String callbackId, String functionName, String parameters) {
        try {
            // The parsed object is discarded; this step only rejects parameters that are not a
            // JSON object, before any function is run.
            new JSONObject(parameters);
        } catch (JSONException e) {
            reportParamsError(callbackId);
            e.printStackTrace();
            return;
        }
        switch (functionName) {
            case FUNCTION_PUSH_XSLCOINDETAIL_PAGE:
                pushXslcoinDetailPage();
                break;
            default:
                reportFunctionNotExists(callbackId);
                break;
        }

    }

    /**
     * Receives no callbackId, so no JS reply is sent for this function from this class.
     */
    public abstract void pushXslcoinDetailPage();
}
