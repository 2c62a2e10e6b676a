/*
 * Turns toggleTabBar and toggleTabRedDot calls from page script into abstract toggles that a
 * subclass implements. exec first parses params as a JSON object and reads show, reporting a
 * parameter error and stopping if parsing fails. It then dispatches on the function name and
 * reports unknown names.
 */
package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 相关 plugin
 */
public abstract class XSLTabPlugin extends XSLWebViewPlugin{

    private static final String NAME = "XSLTabBarPlugin";



    public XSLTabPlugin(XSLWebViewInterface xslwv) {
        super(xslwv);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        // The initial true is always replaced or unused: optBoolean returns false when show is
        // absent, so params of {} hide the tab bar or red dot.
        boolean show = true;
        try {
            JSONObject jsonObject = new JSONObject(params);
            show = jsonObject.optBoolean("show");
        } catch (JSONException e) {
            // Parsing runs before the switch, so invalid JSON is reported as a parameter error
            // even for an unknown function name.
            reportParamsError(callbackId);
            e.printStackTrace();
            return;
        }
        switch (function) {
            case FUNCTION_TOGGLE_TAB_BAR:
                toggleTabBar(show);
                break;

            case FUNCTION_TOGGLE_TAB_RED_DOT:
                toggleTabRedDot(show);
                break;

            default:
                reportFunctionNotExists(callbackId);
                break;
        }
    }

    @Override
    @Deprecated
    public String getPluginName() {
        return NAME;
    }



    //--------------------------------------------------------------------------
    //-----------------  供 context 使用的接口函数 -----------------------------------
    //--------------------------------------------------------------------------

    /**
     * show tab bar
     *
     * @param show true means show, false means hide
     */
    public abstract void toggleTabBar(boolean show);

    /**
     * toggle show hide for tab red dot
     *
     * @param show true means show, false means hide
     */
    public abstract void toggleTabRedDot(boolean show);

    //--------------------------------------------------------------------------
    //-----------------  对应 js 中的 content define -----------------------------------
    //--------------------------------------------------------------------------
    public static final String FUNCTION_TOGGLE_TAB_BAR     = "toggleTabBar";
    /**
     * These strings are the case labels in exec and must equal the function names the page sends.
     */
    public static final String FUNCTION_TOGGLE_TAB_RED_DOT = "toggleTabRedDot";
}
